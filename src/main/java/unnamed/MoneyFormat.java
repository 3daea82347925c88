package unnamed;

public final class MoneyFormat {

    public static String formatAmount(Double amount) {
        // Rounds to the nearest cent, so a sum held as 4.3499999 still shows 4.35: 12.349 gives
        // 12.35, and -1.239 gives -1.24.
        return Double.toString(Math.floor(amount.doubleValue() * 100 + 0.5) / 100.0);
    }

}
