package com.network.app.timetracker

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.network.app.R
import com.network.app.utility.Constant
import com.network.app.utility.toast

class TimeTrackerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_time_tracker)
    }

    fun forceLogout() {
        val errorMessage = getString(R.string.error_unauthenticated)
        toast(errorMessage)
        // RESULT_CANCELED is also what Back gives, so the logout extra is what marks this exit as a
        // logout.
        this.setResult(RESULT_CANCELED, Intent().putExtra(Constant.EXTRA_LOGOUT, true))
        finish()
    }
}
