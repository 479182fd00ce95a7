#!/bin/sh
# Called by Maven (generate-sources) after the AARs are copied to target/aars.
# Puts every AAR's classes on the class path (target/classes), links all res/ with Debian's aapt
# against the API-29 framework, compiles the generated R classes.
set -e
A=target/aars C=target/classes G=target/generated-sources/r RES= PKGS= ASSETS=
mkdir -p $C $G $A/ids/res/values
for aar in $A/*.aar; do
  d=${aar%.aar}; rm -rf $d; unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $C; done
  [ -d $d/res ] && RES="$RES -S $d/res"
  [ -s $d/R.txt ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# Web assets from their npm packages (package.json), laid out as the pages name them
[ -d node_modules/bootstrap ] || npm install --no-audit --no-fund --no-package-lock --loglevel=error
W=target/assets; N=node_modules; rm -rf $W; mkdir -p $W/bootstrap-3.3.7/lib $W/lazysizes $W/chartist
cp -r $N/bootstrap/dist/css $N/bootstrap/dist/js $N/bootstrap/dist/fonts $W/bootstrap-3.3.7/
cp $N/jquery/dist/jquery.min.js $W/bootstrap-3.3.7/lib/jquery-1.12.4.min.js
cp $N/jquery-mobile/dist/jquery.mobile.min.js $W/bootstrap-3.3.7/lib/jquery.mobile.custom.min.js
cp $N/lazysizes/lazysizes.min.js $W/lazysizes/
cp $N/chartist/dist/chartist.min.js $N/chartist/dist/chartist.min.css $W/chartist/
ASSETS="-A $W"  # Robolectric reads assets from the resource apk only
# aapt2-only syntax -> aapt1; drop -v30+ resource dirs (they use attrs/colors the API-29 framework lacks)
rm -rf $A/*/res/*-v3[0-9]*
sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' \
  -e 's/<dimen name="\([^"]*\)">\([0-9.]*%\)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/' \
  $A/*/res/values*/*.xml
# aapt1 needs ids that layouts reference before their @+id: declare all library ids up front
{ echo '<resources>'; cat $A/*/R.txt | awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' | sort -u; echo '</resources>'; } > $A/ids/res/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $RES -S $A/ids/res --extra-packages ${PKGS#:} $ASSETS -J $G -F target/resources.ap_
javac -nowarn -d $C $(find $G -name R.java)
