/*
 * Formats an EditText while the user types. It keeps only the digits and lays them over a mask,
 * where each '#' takes the next digit and any other character is copied as is. The watcher
 * registers itself when it is built, and digits reads the field's current digits.
 */
package media.talkative.mobify.utilities

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class MaskedTextWatcher(private val input: EditText, private val mask: String): TextWatcher {

    init {
        input.addTextChangedListener(this)
    }

    val digits: String
        get() = input.text.toString().replace("[^0-9]".toRegex(), "")

    override fun afterTextChanged(editable: Editable?) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // The watcher is removed before setText and added back after it, because setText would
        // otherwise call onTextChanged again on its own output.
        input.removeTextChangedListener(this)

        // Replace all characters but digits
        var digits = charSequence.toString().replace("[^0-9]".toRegex(), "")

        var inputStr = ""
        val maskLen = mask.length
        var index = 0
        var digitIndex = 0
        // The loop stops at the end of the mask or when the digits run out, so extra digits are
        // dropped and empty input gives "". With mask "(##) ###" and input 1234, the result is
        // "(12) 34".
        while (index < maskLen && digitIndex < digits.length) {
            val c = mask[index]
            if (c == '#') {
                inputStr += digits[digitIndex++]
            } else {
                inputStr += c
            }

            index++
        }

        input.setText(inputStr)
        // Puts the caret at the end of the rebuilt text.
        input.setSelection(inputStr.length)

        input.addTextChangedListener(this)
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

}
