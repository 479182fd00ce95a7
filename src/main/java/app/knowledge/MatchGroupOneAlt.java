package app.knowledge;

public final class MatchGroupOneAlt extends h.f.b.j implements h.f.a.l {
   public static final MatchGroupOneAlt INSTANCE = new MatchGroupOneAlt();

   public MatchGroupOneAlt() {
      super(1);
   }

   @Override
   public Object a(Object input) {
      h.j.f_2 match = (h.j.f_2)input;
      if (match != null) {
         return (String)((h.j.g_2)match).a().get(1);
      } else {
         h.f.b.i.a("it");
         throw null;
      }
   }
}
