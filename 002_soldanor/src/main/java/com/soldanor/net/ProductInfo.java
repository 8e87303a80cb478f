package com.soldanor.net;

/**
 * The names of the product, as the generated pages show them.
 */
public final class ProductInfo {
    /** The product's main edition. */
    public static final int DEFAULT = 0;

    private ProductInfo() {
    }

    /**
     * The name of an edition of the product.
     */
    public static final class Labels {
        private static final Labels PRIMARY = new Labels("Soldanor");
        private static final Labels SECONDARY = new Labels("Push Server");
        private static final Labels[] editions = {new Labels("Soldanor Push Server")};

        private final String name;

        private Labels(String name) {
            this.name = name;
        }

        public static Labels primary() {
            return PRIMARY;
        }

        public static Labels secondary() {
            return SECONDARY;
        }

        public static Labels of(int edition) {
            return editions[edition];
        }

        public String getName() {
            return name;
        }
    }
}
