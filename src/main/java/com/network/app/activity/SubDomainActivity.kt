/*
 * First screen of login setup: the user types a subdomain and picks a language, and both go to
 * PrefManager before LoginActivity starts. onCreate creates the PrefManager, then binds the
 * lateinit views, then prepares the screen and its listeners. That order is required, because init
 * and addListeners read the views and the saved subdomain. The language spinner's position also
 * selects an entry of a second array, so the two string arrays are expected to stay in the same
 * order.
 */
package com.network.app.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textfield.TextInputLayout
import com.network.app.R
import com.network.app.utility.PrefManager

import java.util.ArrayList

class SubDomainActivity : AppCompatActivity() {

    private lateinit var ivBackground: ImageView
    private lateinit var tilSubDomain: TextInputLayout
    private lateinit var edtSubDomain: EditText
    private lateinit var spnLanguage: AppCompatSpinner
    private lateinit var btnNext: Button

    private var prefManager: PrefManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subdomain)
        // Created before init, which reads the saved subdomain from it.
        prefManager = PrefManager(this)

        // The views are lateinit, so any use before this call throws
        // UninitializedPropertyAccessException.
        mappingWidgets()
        init()
        addListeners()
    }

    private fun mappingWidgets() {
        ivBackground = findViewById(R.id.ivBackground)
        tilSubDomain = findViewById(R.id.tilSubDomain)
        edtSubDomain = findViewById(R.id.edtSubDomain)
        spnLanguage = findViewById(R.id.spnLanguage)
        btnNext = findViewById(R.id.btnNext)
    }

    private fun init() {
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        // Taller background for elongated screens
        if (dm.heightPixels >= dm.widthPixels * 1.85) {
            ivBackground.setImageResource(R.drawable.img_back_login_large)
        }

        // A subdomain saved on an earlier run is prefilled, with the cursor placed after its last
        // character.
        if (prefManager?.subDomain!!.isNotEmpty()) {
            edtSubDomain.setText(prefManager?.subDomain)
            edtSubDomain.setSelection(edtSubDomain.text.length)
        }

        // The visible labels come from lang_name, while the value that gets saved is read from the
        // language array at the same position.
        val arrLang = resources.getStringArray(R.array.lang_name)
        val langList = arrLang.asList().toCollection(ArrayList())
        val langAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(this, R.layout.item_spinner, langList)
        langAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        spnLanguage.adapter = langAdapter
        spnLanguage.setBackgroundResource(R.drawable.back_spinner_selected)

    }

    private fun addListeners() {
        edtSubDomain.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Removes the required-field error as soon as the user types again.
                tilSubDomain.error = null
                tilSubDomain.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        spnLanguage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 shows the de_ strings and every other position shows the default
                // strings; a spinner also reports its initial selection, so the labels are set
                // when the screen first appears.
                if (position == 0) {
                    findViewById<TextView>(R.id.tvWelcome).setText(getString(R.string.de_welcome))
                    findViewById<AppCompatTextView>(R.id.tvMessage).setText(getString(R.string.de_subdomain_message))
                    btnNext.text = getString(R.string.de_next)
                } else {
                    findViewById<TextView>(R.id.tvWelcome).setText(getString(R.string.welcome_))
                    findViewById<AppCompatTextView>(R.id.tvMessage).setText(getString(R.string.subdomain_message))
                    btnNext.text = getString(R.string.next)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var check = true
                // Only a fully empty field is rejected; text made of spaces passes.
                if (edtSubDomain.text.isEmpty()) {
                    check = false
                    tilSubDomain.error = getString(R.string.error_field_required)
                }

                if (check) {
                    prefManager?.subDomain = edtSubDomain.text.toString()
                    val lang = resources.getStringArray(R.array.language)
                    // Relies on the language array having at least as many entries as lang_name,
                    // since the index comes from the spinner.
                    prefManager?.language = lang[spnLanguage.selectedItemPosition]

                    // Both preferences are written before LoginActivity starts, so they are
                    // already stored when it opens.
                    startActivity(Intent(this@SubDomainActivity, LoginActivity::class.java))
                }
            }
        })

    }
}
