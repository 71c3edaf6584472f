// Stand-in for the consent SDK's request parameters and their builder d_2.a, under the names the
// app imports.
package e.a.b.a;

public class d_2 {
    final boolean underAgeOfConsent;

    d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class a {
        private boolean underAgeOfConsent;

        public a b(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(underAgeOfConsent);
        }
    }
}
