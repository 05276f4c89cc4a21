// Stand-in for the consent SDK: the parameters of a consent info update.
package consent;

public final class ConsentRequest {
    ConsentRequest() {
    }

    public static final class Builder {
        public Builder applyDefaults() {
            return this;
        }

        public ConsentRequest build() {
            return new ConsentRequest();
        }
    }
}
