package app.knowledge;

public final class ItemTitleMatcher extends h.f.b.j implements h.f.a.l {
   public static final ItemTitleMatcher INSTANCE = new ItemTitleMatcher();

   public ItemTitleMatcher() {
      super(1);
   }

   @Override
   public Object a(Object input) {
      String text = (String)input;
      if (text != null) {
         return TitleUtils.STAR_PATTERN.a(text);
      } else {
         h.f.b.i.a("it");
         throw null;
      }
   }
}
