package app.knowledge;

public final class PostTitleMapper extends h.f.b.j implements h.f.a.l {
   public static final PostTitleMapper INSTANCE = new PostTitleMapper();

   public PostTitleMapper() {
      super(1);
   }

   @Override
   public Object a(Object input) {
      TitleSource source = (TitleSource)input;
      if (source != null) {
         return TitleUtils.displayTitle(source);
      } else {
         h.f.b.i.a("it");
         throw null;
      }
   }
}
