package app.payment.core.postfinance;

/** PostFinance settings of a transaction; this app sets none beyond the defaults. */
public final class PostFinanceInfo {
}
