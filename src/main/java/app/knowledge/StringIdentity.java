package app.knowledge;

public final class StringIdentity extends h.f.b.j implements h.f.a.l {
   public static final StringIdentity INSTANCE = new StringIdentity();

   public StringIdentity() {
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
