/*
 * Shows an animated splash and checks connectivity once, in onCreate. If the device is online, it
 * posts a delayed switch to MainActivity and finishes itself. If it is offline, a dialog that
 * can't be dismissed offers Wi-Fi settings or a retry, and the retry starts a fresh splash so the
 * whole check runs again. Every path ends with the splash finished.
 */
package com.valterix.randomoviegenerator.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.valterix.randomoviegenerator.R

class SplashScreen : AppCompatActivity() {

    /**
     * The delay is in milliseconds and is converted to Long when posted.
     */
    val SPLASH_TIME_OUT = 4000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        val appSplashImage  : ImageView = findViewById(R.id.image_splash_screen)
        val animDown : Animation = AnimationUtils.loadAnimation(this, R.anim.splash_screen_anim)

        appSplashImage.startAnimation(animDown)

        // True only when there is an active network that is connected or connecting; no active
        // network (null) counts as offline.
        fun isNetworkAvailable(context : Context) : Boolean{
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork : NetworkInfo? = connectivityManager.activeNetworkInfo

            return activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }

        if (!isNetworkAvailable(this)){
            showCustomDialog()
        }else{
            val homeIntent = Intent(this, MainActivity::class.java)
            // A Handler built without a looper uses the current thread's one, which is the main
            // thread here, so the callback runs on the UI thread.
            Handler().postDelayed({
                // A splash left by Back or replaced after a turn opens nothing.
                if (isFinishing || isDestroyed) return@postDelayed
                startActivity(homeIntent)
                // Finishing removes the splash from the back stack, so Back from MainActivity
                // doesn't return here.
                finish()
            }, SPLASH_TIME_OUT.toLong())
        }

    }

    fun showCustomDialog(){
        // One listener serves both buttons and branches on which button was pressed.
        val listener : DialogInterface.OnClickListener = object : DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                when(p1){
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The splash finishes here too, so returning from settings doesn't repeat
                        // the check until the app is opened again.
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        finish()
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        // Restarting the activity reruns onCreate, with its animation and network
                        // check.
                        startActivity(Intent(this@SplashScreen, SplashScreen::class.java))
                        finish()
                    }
                }
            }

        }

        // Non-cancelable, so Back and outside taps can't close it; the user has to choose one of
        // the two buttons.
        AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogCustom)).apply {
            setMessage("Please connect to the internet proceed further")
                .setCancelable(false)
                .setPositiveButton("Connect", listener)
                .setNegativeButton("Cancel", listener).show()
        }
    }

}
