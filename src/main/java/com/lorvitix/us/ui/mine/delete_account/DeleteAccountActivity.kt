/*
 * Screen where the user picks reasons for deleting the account and then confirms. The confirm
 * button stays disabled until at least one reason box is checked; setBtnState recomputes this in
 * initView and whenever onCheckboxClicked receives a CheckBox. Pressing the button opens a dialog
 * whose action collects the checked reasons as codes, plus any typed reason, and passes both to
 * the view model's deleteAccount. A text watcher keeps a character counter under the free-text
 * field up to date.
 */
package com.lorvitix.us.ui.mine.delete_account

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.utils.extension.getStringTemplate

class DeleteAccountActivity :
    BaseActivity<DeleteAccountViewModel>(R.layout.activity_delete_account, DeleteAccountViewModel::class.java) {
    /**
     * Ignores the passed flag and always asks the base class to show the title bar.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        findViewById<TextView>(R.id.centerTitle).text = getString(R.string.delete_account_title)
    }

    override fun initView() {
        findViewById<QMUIRoundButton>(R.id.confirmDeleteAccountAction).onClick {

            val alertStr = getString(R.string.delete_account_alert)
            showDefaultDialog(
                alertStr,
                null,
                null,
                getString(R.string.delete_account_alert_sure)
            ) {
                // Reason codes follow checkbox order from 1 to 9, and the others box is sent as 0;
                // with reason 2 and others checked, the list is ["2", "0"].
                val list = ArrayList<String>()

                if (findViewById<CheckBox>(R.id.deleteReason1).isChecked) {
                    list.add("1")
                }
                if (findViewById<CheckBox>(R.id.deleteReason2).isChecked) {
                    list.add("2")
                }
                if (findViewById<CheckBox>(R.id.deleteReason3).isChecked) {
                    list.add("3")
                }
                if (findViewById<CheckBox>(R.id.deleteReason4).isChecked) {
                    list.add("4")
                }
                if (findViewById<CheckBox>(R.id.deleteReason5).isChecked) {
                    list.add("5")
                }
                if (findViewById<CheckBox>(R.id.deleteReason6).isChecked) {
                    list.add("6")
                }
                if (findViewById<CheckBox>(R.id.deleteReason7).isChecked) {
                    list.add("7")
                }
                if (findViewById<CheckBox>(R.id.deleteReason8).isChecked) {
                    list.add("8")
                }
                if (findViewById<CheckBox>(R.id.deleteReason9).isChecked) {
                    list.add("9")
                }
                if (findViewById<CheckBox>(R.id.deleteReasonOthers).isChecked) {
                    list.add("0")
                }
                // Blank or whitespace-only input becomes null, and otherwise the trimmed text is
                // sent; the field is read whether or not the others box is checked.
                val otherStr =
                    if (findViewById<EditText>(R.id.othersReasonInput).text.toString().trim().isEmpty()) {
                        null
                    } else findViewById<EditText>(R.id.othersReasonInput).text.toString().trim()
                // The completion block is empty, so nothing on this screen reacts to the result;
                // the call is skipped when viewModel is null.
                viewModel?.deleteAccount(list, otherStr) {
                }
            }
        }
        // Seeds the counter with 0 before any typing, because the watcher only fires when the text
        // changes.
        findViewById<TextView>(R.id.inputLengthListenerView).text = getStringTemplate(R.string.delete_account_input_max_template, 0)
        findViewById<EditText>(R.id.othersReasonInput).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Counts the raw length, including the spaces that are trimmed before sending.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.inputLengthListenerView).text = getStringTemplate(R.string.delete_account_input_max_template, s.toString().length)
            }

        })

        setBtnState()
    }

    override fun initObservable() {

    }

    /**
     * Only CheckBox views trigger a refresh; any other view passed here is ignored.
     */
    fun onCheckboxClicked(view: View) {
        if (view is CheckBox) {
            setBtnState()
        }
    }

    /**
     * Looks up every box by id on each call and enables the button if any of the ten is checked.
     */
    private fun setBtnState(){
        findViewById<QMUIRoundButton>(R.id.confirmDeleteAccountAction).isEnabled =
            (findViewById<CheckBox>(R.id.deleteReason1).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReason2).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReason3).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReason4).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReason5).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReason6).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReason7).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReason8).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReason9).isChecked ||
                    findViewById<CheckBox>(R.id.deleteReasonOthers).isChecked
                    )
    }
}
