package app.knowledge;

public final class LazyLoadSelectorAlt extends h.f.b.j implements h.f.a.l {
   public static final LazyLoadSelectorAlt INSTANCE = new LazyLoadSelectorAlt();

   public LazyLoadSelectorAlt() {
      super(1);
   }

   @Override
   public Object a(Object input) {
      h.j.f_2 match = (h.j.f_2)input;
      if (match != null) {
         StringBuilder builder = new StringBuilder();
         builder.append((String)((h.j.g_2)match).a().get(0));
         builder.append(" lazyload");
         return builder.toString();
      } else {
         h.f.b.i.a("it");
         throw null;
      }
   }
}
