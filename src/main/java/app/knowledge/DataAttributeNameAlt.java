package app.knowledge;

public final class DataAttributeNameAlt extends h.f.b.j implements h.f.a.l {
   public static final DataAttributeNameAlt INSTANCE = new DataAttributeNameAlt();

   public DataAttributeNameAlt() {
      super(1);
   }

   @Override
   public Object a(Object input) {
      h.j.f_2 match = (h.j.f_2)input;
      if (match != null) {
         h.j.g_2 groups = (h.j.g_2)match;
         StringBuilder builder = new StringBuilder();
         builder.append((String)groups.a().get(1));
         builder.append("data-");
         builder.append((String)groups.a().get(2));
         return builder.toString();
      } else {
         h.f.b.i.a("it");
         throw null;
      }
   }
}
