/*
 * Plays, full screen, the video behind the page URL of a Task passed under "TASK_KEY", and reports
 * back to the caller whether it was watched. onCreate shows a spinner and fetches the page on a
 * background thread to read its og:video tag. Back on the UI thread it either finishes with
 * RESULT_CANCELED, when there is no URL or the fetch failed, or hands the URL to the player view.
 * The player callbacks then end the activity with RESULT_OK, or they reload the source a limited
 * number of times before cancelling.
 */
package media.talkative.mobify.views.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import app.resources.ViewIds
import com.halilibo.bvpkotlin.BetterVideoPlayer
import com.halilibo.bvpkotlin.k_2
import org.jsoup.Jsoup
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.models.Task
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FacebookPlayerActivity : BaseActivity() {

    /**
     * Set in onCreate and used by onKeyDown to change the volume.
     */
    private lateinit var audio: AudioManager
    private var task: Task? = null
    /**
     * Counts attempts, starting at 1 for the first load, and is shared with the error callback.
     */
    private var retryCount = 1

    // Fetches the page and returns the content of its og:video meta tag
    private fun extractVideoUrl(url: String?): String? {
        url?.let{
            // A blocking network call with a 30000 ms timeout that throws on failure, so it must
            // run off the main thread, and the caller turns a throw into null.
            val doc = Jsoup.connect(it).apply { timeout(30000) }.get()
            val links = doc.select("meta")
            // Meta tags are scanned in document order and the first og:video wins; with no such
            // tag or a null URL the result is null.
            for (link in links) {
                val content = link.attr("content")
                if (link.attr("property") == "og:video")
                    return content
            }

        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        actionBar?.hide()
        setContentView(R.layout.activity_facebook_player)
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A missing extra leaves task null, which makes extractVideoUrl return null and the
        // activity cancel.
        task = (intent.getSerializableExtra("TASK_KEY") as Task?)
        showLoadingSpinner()
        doAsync {
            // Any exception (timeout, network or HTTP error) is treated like a page without the
            // tag.
            val videoUrl = try {
                extractVideoUrl(task?.wololoTargetUrl)
            } catch (e: Exception) {
                null
            }
            // View and result changes happen back on the UI thread.
            uiThread {
                hideLoadingSpinner()
                if(videoUrl == null){
                    setResult(Activity.RESULT_CANCELED, Intent())
                    finish()
                } else {
                    findViewById<BetterVideoPlayer>(ViewIds.facebook_player).setSource(Uri.parse(videoUrl))
                    findViewById<BetterVideoPlayer>(ViewIds.facebook_player).setCallback(object : k_2 {
                        override fun a(player: BetterVideoPlayer) {

                        }

                        override fun a(player: BetterVideoPlayer, playWhenReady: Boolean) {

                        }

                        override fun b(player: BetterVideoPlayer) {

                        }

                        override fun c(player: BetterVideoPlayer) {

                        }

                        // Returns the task with the watched flag so the caller can tell which task
                        // finished.
                        override fun d(player: BetterVideoPlayer) {
                            val resultIntent = Intent().apply {
                                putExtra("video_watched", true)
                                putExtra("TASK_KEY", task)
                            }
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        }

                        override fun e(player: BetterVideoPlayer) {

                        }

                        // Retries the video before giving up
                        override fun a(player: BetterVideoPlayer, e: Exception) {
                            // Starting at 1, the first and second errors reload the source (the
                            // count becomes 2, then 3), and the third error cancels.
                            if(retryCount < 3){
                                retryCount++
                                player.setSource(Uri.parse(videoUrl))
                            } else {
                                setResult(Activity.RESULT_CANCELED, Intent())
                                finish()
                            }
                        }

                        override fun a(i: Int) {

                        }
                    })
                }
            }
        }
    }

    /**
     * Volume keys change the music stream and show the system volume UI, and returning true stops
     * the default handling, while other keys go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
            return true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                return true
            }

            else -> return super.onKeyDown(keyCode, event)
        }
    }

    companion object
}
