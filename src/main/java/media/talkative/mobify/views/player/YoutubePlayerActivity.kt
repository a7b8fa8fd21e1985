/*
 * Plays the YouTube video linked by a Task passed under "TASK_KEY", full screen, and reports back
 * to the caller whether it was watched to the end. The video id is taken from the task URL with a
 * regex, with no network call. Without an id the activity cancels at once. Otherwise a player
 * listener loads the video when the player is ready, finishes with RESULT_OK once playback ends,
 * and reloads after errors a limited number of times before cancelling.
 */
package media.talkative.mobify.views.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import app.resources.ViewIds
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import java.util.regex.Pattern
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.models.Task

class YoutubePlayerActivity : BaseActivity() {

    private lateinit var audio: AudioManager
    private var task: Task? = null
    private var retryCount = 1

    private fun extractYoutubeId(url: String?): String? {
        url?.let{
            val pattern = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?(?:time_continue=[0-9]+\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)"
            val compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
            val matcher = compiledPattern.matcher(it)
            if (matcher.find())
                return matcher.group(1)
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        actionBar?.hide()
        setContentView(R.layout.activity_youtube_player)
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        task = (intent.getSerializableExtra("TASK_KEY") as Task?)

        // The extraction is pure string work, so unlike the Facebook player it runs directly on
        // the main thread without a spinner.
        val videoId = extractYoutubeId(task?.wololoTargetUrl)

        if(videoId == null){
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        } else {
            findViewById<YouTubePlayerView>(ViewIds.youtube_player).addYouTubePlayerListener(object: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
                // The video can only be loaded once the player reports ready, and it starts at 0
                // seconds.
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    youTubePlayer.loadVideo(videoId, 0f)
                }

                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
                    // Only ENDED acts; pausing or buffering leaves the activity open with no
                    // result set.
                    when (state) {
                        PlayerState.ENDED -> {
                            val resultIntent = Intent().apply {
                                putExtra("video_watched", true)
                                putExtra("TASK_KEY", task)
                            }
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        }
                        else -> {}
                    }
                }

                // Retries the video before giving up
                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
                    // Starting at 1, the first two errors reload from 0 seconds (the count becomes
                    // 2, then 3), and the third cancels.
                    if(retryCount < 3){
                        retryCount++
                        youTubePlayer.loadVideo(videoId, 0f)
                    } else {
                        setResult(Activity.RESULT_CANCELED, Intent())
                        finish()
                    }
                }
            })
        }
    }

    /**
     * Volume keys change the music stream and show the system UI, and returning true consumes
     * them, while other keys go to the superclass.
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
