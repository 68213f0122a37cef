/*
 * A test screen that lists four rows and calls BuyCoinManager order methods with fixed arguments,
 * logging each result. onFragmentCreate gives each row its index in order, and both the adapter's
 * labels and the click dispatch compare positions against those indices. It must therefore run
 * before createView, or every index stays -1 and the list is empty.
 */
package org.welnovel.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.appspot.apprtc.LogUtil
import org.welnovel.messenger.BuyCoinManager
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.Cells.SimpleTextCell
import org.welnovel.ui.components.common.RecyclerListView

class SchemeTestFragment : BaseFragment() {

    private lateinit var schemeTestRecyclerView: RecyclerListView

    /**
     * -1 marks an index that is not assigned yet and matches no adapter position.
     */
    private var rowCount = 0
    private var buyMoneyRow = -1
    private var createOrderRow = -1
    private var cancelOrderRow = -1
    private var paymentConfirmRow = -1


    override fun onFragmentCreate(): Boolean {
        // Post-increment gives the rows indices 0, 1, 2 and 3, and leaves rowCount at 4, which
        // becomes the item count.
        buyMoneyRow = rowCount++
        createOrderRow = rowCount++
        cancelOrderRow = rowCount++
        paymentConfirmRow = rowCount++
        return true
    }

    override fun createView(context: Context): View {
        actionBar.setTitle(LocaleController.getString("SchemeTest", R.string.SchemeTest))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Item id -1 is handled as the back action and closes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val inflater = LayoutInflater.from(context)
        // With a null root, any layout params on the layout's root element are not applied.
        fragmentView = inflater.inflate(R.layout.activity_scheme_test, null)
        schemeTestRecyclerView = fragmentView.findViewById(R.id.recyclerView)
        schemeTestRecyclerView.setAdapter(SchemeTestAdapter(context))
        schemeTestRecyclerView.setLayoutManager(LinearLayoutManager(context))
        // Each tap builds a new BuyCoinManager for currentAccount.
        schemeTestRecyclerView.setOnItemClickListener(RecyclerListView.OnItemClickListener { view, position ->
            val buyCoinPlugin = BuyCoinManager(currentAccount)
            // buyMoneyRow (index 0) has no branch, so tapping that highlighted row does nothing.
            if (position == createOrderRow) {
                // Only the log records the outcome. Each of the three values may be null, and
                // ?.toString() then prints "null".
                buyCoinPlugin.createOrder(BuyCoinManager.CreateOrderRequest("TATO", 10f, 2, "zh_cn"), { resultTlError, buyMoneyErrorCode, data ->
                    LogUtil.log("Buy Money Result tlError:${resultTlError?.toString()} buyMoneyError:${buyMoneyErrorCode?.toString()} data:${data?.toString()}")
                })
            } else if (position == cancelOrderRow) {
                buyCoinPlugin.cancelOrder(BuyCoinManager.CancelOrderRequest("zh_cn", "bcoins602930068863329287"), { tlError, buyMoneyErrorCode, data ->
                    LogUtil.log("Buy Money Result tlError:${tlError?.toString()} buyMoneyError:${buyMoneyErrorCode?.toString()} data:${data?.toString()}")
                })
            } else if (position == paymentConfirmRow) {
                buyCoinPlugin.confirmPayment(BuyCoinManager.PaymentConfirmRequest("花儿", "123456", "bcoins26491001363234905", "zh_cn"), { tlError, buyMoneyErrorCode, data ->
                    LogUtil.log("Buy Money Result tlError:${tlError?.toString()} buyMoneyError:${buyMoneyErrorCode?.toString()} data:${data?.toString()}")
                })
            }
        })

        return fragmentView
    }

    inner class SchemeTestAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = rowCount

        /**
         * The safe cast means a cell of any other type is left as it is.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            val cell = view as? SimpleTextCell

            // Only the first row uses the highlighted style. The other rows use normal values.
            if (position == buyMoneyRow) {
                cell?.setHighlightedValue("Buy Money")

            } else if (position == createOrderRow) {
                cell?.setNormalValue("Create Order")
            } else if (position == cancelOrderRow) {
                cell?.setNormalValue("Cancle Order")

            } else if (position == paymentConfirmRow) {
                cell?.setNormalValue("Payment Confirm")
            }
        }

        /**
         * There is a single view type, so every row is a full-width SimpleTextCell.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = SimpleTextCell(context)
            view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
            return RecyclerListView.ListHolder(view)
        }

    }
}
