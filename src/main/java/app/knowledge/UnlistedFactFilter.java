package app.knowledge;

import app.settings.filter.Blocklist;

public final class UnlistedFactFilter extends h.f.b.j implements h.f.a.l {
   public final Blocklist blocklist;

   public UnlistedFactFilter(Blocklist blocklist) {
      super(1);
      this.blocklist = blocklist;
   }

   @Override
   public Object a(Object input) {
      String line = (String)input;
      if (line != null) {
         Blocklist blocklist = this.blocklist;
         String name = (String)TitleUtils.STAR_PATTERN.c(line, 0).get(0);
         if (name != null) {
            if (TitleUtils.isStarred(name)) {
               name = name.substring(1);
               h.f.b.i.a(name, "(this as java.lang.String).substring(startIndex)");
            }

            return blocklist.contains(name) ^ true;
         } else {
            h.f.b.i.a("s");
            throw null;
         }
      } else {
         h.f.b.i.a("it");
         throw null;
      }
   }
}
