/*
 * Watches an amount field and, after every edit, writes the amount formatted as money into a
 * separate label. The field's own text is never changed, and only the label is rewritten, so the
 * watcher cannot set itself off again.
 */
package media.talkative.mobify.utilities

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import java.text.NumberFormat

/**
 * Reads the digits typed into the field as a value in cents and shows it as money in the label,
 * through the format (e.g. "R$ %1$s": "1234" shows "R$ 12,34"). Like MaskedTextWatcher, it
 * registers itself.
 */
class CurrencyTextWatcher(private val input: EditText, private val label: TextView, private val format: String) : TextWatcher {

    init {
        input.addTextChangedListener(this)
    }

    /** The typed value in cents, digits only. */
    val digits: String
        get() = input.text.toString().replace("[^0-9]".toRegex(), "")

    override fun afterTextChanged(editable: Editable?) {
        val money = NumberFormat.getNumberInstance()
        money.minimumFractionDigits = 2
        money.maximumFractionDigits = 2
        // An empty digit string gives 0, and so does one too long for a Long, since toLongOrNull
        // returns null on overflow. The number format follows the default locale, so the
        // separators in the example depend on that locale.
        label.text = String.format(format, money.format((digits.toLongOrNull() ?: 0L) / 100.0))
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
