package app.knowledge;

public final class MatchExtractor extends h.f.b.j implements h.f.a.l {
   public static final MatchExtractor INSTANCE = new MatchExtractor();

   public MatchExtractor() {
      super(1);
   }

   @Override
   public Object a(Object input) {
      h.j.f_2 match = (h.j.f_2)input;
      if (match != null) {
         return HtmlTransformsKt.replaceColorLabel(match);
      } else {
         h.f.b.i.a("it");
         throw null;
      }
   }
}
