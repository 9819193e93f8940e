/*
 * Shows the available payment methods as a divided list and forwards the user's pick to the shared
 * transaction state. The activity-scoped TransactionViewModel holds the payment request. A
 * fragment-scoped SelectionViewModel is built from a copy of that request, and the list rows and
 * their actions are built from its model. When the selection view model emits a selection event,
 * applyModel writes that model back to the transaction view model and reports either a saved
 * method or a new method. The menu's cancel item cancels the transaction, and onResume sets the
 * shared loading flag and toolbar title.
 */
package app.payment.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.ResourceString
import app.payment.ui.PaymentViewModel
import app.payment.ui.TransactionViewModel
import app.util.getPaymentMethodTitle
import ch.datatrans.payment.R
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.boncard.BoncardConfig

internal open class PaymentMethodSelectionFragment : Fragment() {
    protected val paymentViewModel: TransactionViewModel by activityViewModels()
    /**
     * The factory receives paymentRequest.copy(), so the shared request is only replaced when
     * applyModel assigns the selection model back.
     */
    protected val selectionViewModel: SelectionViewModel by viewModels {
        SelectionViewModelFactory(
            paymentViewModel.paymentRequest.copy()
        )
    }

    private val titleViewModel: PaymentViewModel by activityViewModels()

    @StringRes
    protected open val titleRes: Int = R.string.new_method_selection_title

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this call, onCreateOptionsMenu is never invoked and the cancel item never
        // appears.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dtpl_payment_method_selection_fragment, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true consumes the cancel click; any other id returns false so other menu
            // handlers still get it.
            R.id.cancel -> {
                paymentViewModel.cancelTransaction()
                true
            }
            else -> false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dtpl_payment_method_selection_list, container, false)
        val list = view as RecyclerView

        list.layoutManager = LinearLayoutManager(list.context)
        val drawable = ContextCompat.getDrawable(list.context, R.drawable.dtpl_divider)!!
        list.addItemDecoration(DividerItemDecoration(drawable))

        list.adapter = buildItems()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // rather than when the fragment is.
        selectionViewModel.selectionEvent.observe(viewLifecycleOwner) { applyModel() }
    }

    override fun onResume() {
        super.onResume()

        titleViewModel.run {
            // When this is true, loading is turned off and the title is the payment's price
            // description, or empty if there is no payment. Otherwise loading stays on only while
            // there is no pending payment, and the title comes from titleRes.
            if (hasPaymentMethods()) {
                setLoading(false)
                val localizedPriceDescription = selectionViewModel.model.payment?.localizedPriceDescription.orEmpty()
                PaymentViewModel.showToolbarTitle(this, localizedPriceDescription, false, null, 4)
            } else {
                setLoading(selectionViewModel.model.pendingPayment == null)
                PaymentViewModel.showToolbarTitle(this, getString(titleRes), false, null, 6)
            }
        }
    }

    /**
     * Returns true when the model reports that saved methods cannot be used; subclasses may
     * override this.
     */
    protected open fun hasPaymentMethods(): Boolean {
        return !selectionViewModel.model.canUseSavedMethods()
    }

    private fun applyModel() {
        // The model must be assigned before either callback so the transaction view model acts on
        // the updated selection.
        paymentViewModel.paymentRequest = selectionViewModel.model
        if (selectionViewModel.model.selectedSavedMethod != null) {
            paymentViewModel.onSavedMethodSelected()
        } else {
            paymentViewModel.onMethodSelected()
        }
    }

    protected open fun buildItems(): SelectionAdapter {
        var paymentMethods = selectionViewModel.model.paymentMethodTypes
        val googlePayConfig = selectionViewModel.model.paymentOptions.googlePayConfig
        // Google Pay moves to the front only if the large button is enabled, no payment is pending
        // and the type is present. For example, [A, GOOGLE_PAY, B] becomes [GOOGLE_PAY, A, B].
        if (googlePayConfig?.showLargeButton == true
            && selectionViewModel.model.pendingPayment == null
            && PaymentMethodType.GOOGLE_PAY in paymentMethods
        ) {
            paymentMethods = listOf(PaymentMethodType.GOOGLE_PAY) + paymentMethods.filter { it != PaymentMethodType.GOOGLE_PAY }
        }

        // Card types are dropped here and represented later by one combined row. Boncard expands
        // into one row per configured Boncard type, using a default BoncardConfig when none is
        // set.
        val items = paymentMethods.filterNot { it.isCreditCard }.flatMap { paymentMethod: PaymentMethodType ->
            when (paymentMethod) {
                PaymentMethodType.BONCARD -> {
                    val boncardConfig = selectionViewModel.model.paymentOptions.boncardConfig ?: BoncardConfig()
                    boncardConfig.boncardTypes.map { boncardType ->
                        PaymentMethodItem(
                            ResourceString(boncardType.titleId),
                            boncardType.logo,
                            null,
                            app.payment.selection.SelectBoncardAction(selectionViewModel, paymentMethod, boncardType)
                        )
                    }
                }
                else -> {
                    // This repeats the reordering condition, so that Google Pay gets the
                    // large-button item instead of a standard row.
                    if (googlePayConfig?.showLargeButton == true
                        && paymentMethod == PaymentMethodType.GOOGLE_PAY
                        && selectionViewModel.model.pendingPayment == null) {
                        listOf(GooglePayItem(app.payment.selection.SelectPaymentTypeAction(selectionViewModel, paymentMethod)))
                    } else {
                        listOf(
                            PaymentMethodItem(
                                getPaymentMethodTitle(paymentMethod),
                                paymentMethod.logo,
                                null,
                                app.payment.selection.SelectPaymentMethodAction(selectionViewModel, paymentMethod)
                            )
                        )
                    }
                }
            }
        }.toMutableList()

        // The combined entry goes after the rows built from the methods before the first card. For example,
        // [X, card, Y, card] gives items [X, Y], and the combined entry lands at 1: [X, cards, Y].
        val listedCreditCardsMethodIndex = paymentMethods.indexOfFirst { it.isCreditCard }
        if (listedCreditCardsMethodIndex >= 0) {
            val labelRes = selectionViewModel.model.paymentOptions.cardLabelType.labelRes
            // Counts the rows produced by the methods ahead of the first card: each Boncard adds
            // one row per Boncard type and every other method adds 1. For example, [BONCARD with 2
            // types, X, card] gives index 3.
            val itemIndex = paymentMethods.take(listedCreditCardsMethodIndex).sumOf {
                if (it == PaymentMethodType.BONCARD) {
                    (selectionViewModel.model.paymentOptions.boncardConfig ?: BoncardConfig()).boncardTypes.size
                } else {
                    1
                }
            }
            items.add(
                index = itemIndex,
                PaymentMethodItem(
                    ResourceString(labelRes),
                    R.drawable.dtpl_generic_credit_card,
                    null,
                    app.payment.selection.SelectListedMethodAction(selectionViewModel, paymentMethods, listedCreditCardsMethodIndex)
                )
            )
        }

        return SelectionAdapter(
            items
        )
    }

    companion object
}
