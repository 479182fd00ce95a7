package app.knowledge;

public final class StringIdentityAlt extends h.f.b.j implements h.f.a.l {
   public static final StringIdentityAlt INSTANCE = new StringIdentityAlt();

   public StringIdentityAlt() {
      super(1);
   }

   @Override
   public Object a(Object input) {
      String value = (String)input;
      if (value != null) {
         return value;
      } else {
         h.f.b.i.a("it");
         throw null;
      }
   }
}
