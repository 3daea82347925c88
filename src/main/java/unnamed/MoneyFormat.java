package unnamed;

public final class MoneyFormat {

    public static String formatAmount(Double amount) {
        // Truncates toward zero to cents: 12.349 gives 12.34, and -1.239 gives -1.23.
        return Double.toString((int) (amount.doubleValue() * 100) / 100.0);
    }

}
