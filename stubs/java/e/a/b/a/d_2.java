// Stand-in for the consent SDK's request parameters and their builder d_2.a, under the names the
// app imports. The stand-in consent needs no parameter, so the builder keeps none.
package e.a.b.a;

public class d_2 {
    public static class a {
        public a b(boolean underAgeOfConsent) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
