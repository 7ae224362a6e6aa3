/*
 * Plays media in a full-screen player: a single URI that was shared or opened, or a list of files
 * passed in the intent. The player itself lives in the App-wide ExoPlayerManager, so it can
 * outlast this screen. onCreate picks the start path: playUri builds the media sources, and
 * setupPlaylist decides between video and audio from the first item. The titles LiveData carries
 * item names from the manager to the views, and in audio mode it also drives the album art lookup
 * through MediaStore. The shared App flags isPlaylistLoaded, isPlayerKeptAlive and isPlayerPaused
 * decide whether back, stop and destroy release the player and notification 1. A once-a-second
 * timer and the pause callback show a guide that points at the next button.
 */
package com.example.savefromNew.activity.videoPlayer

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Nullable
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.example.savefromNew.App
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.savefrom.gp.R

import app.model.AppInfo
import app.prefs.PrefKey
import app.analytics.StoreBuild
import app.ui.player.PlayerViewModel
import app.ui.player.TitleObserver
import app.ui.player.NotificationTitleObserver
import app.ui.player.UiRefreshRunnable
import app.ui.player.controller.ExoPlayerManager

import unnamed.VideoPlayerClickListener

import java.io.File
import java.io.FileNotFoundException
import java.util.Timer
import java.util.TimerTask

/**
 * Implements PlaybackListener so onResume can register it as the manager's listener, and
 * OnTouchListener so audio mode can close the player with a downward swipe.
 */
class VideoPlayerActivity : AppCompatActivity(), ExoPlayerManager.PlaybackListener,
  View.OnTouchListener {

  /**
   * Created in onCreate before playUri or setupObservers run. setupObservers hands it to the
   * manager as currentTitle, and onBackPressed attaches further observers to it.
   */
  private lateinit var titles: MutableLiveData<String>
  /**
   * Set only for audio playlists in setupPlaylist. Whenever the shared player is released, it is
   * detached with setPlayer(null).
   */
  private var notificationHelper : PlayerNotificationManager? = null
  lateinit var viewModel: PlayerViewModel
  /**
   * Scheduled once in each onCreate and cancelled in stopPlaybackNotification.
   */
  private var progressTimer: Timer? = null
  /**
   * Set only by onBackPressed. onStop checks it so playback is released as soon as the screen
   * stops after a back press, not only in onDestroy.
   */
  private var backPressed = false

  /**
   * Y position of the last ACTION_DOWN seen by onTouch, in view pixels.
   */
  private var touchStartY = 0f

  /**
   * Stays 1 when the launching intent has no calling_tab_index extra. It is returned in the result
   * data by finishWithResult and by the swipe-to-close path.
   */
  private var callingTabIndex: Int = 1

// İsteyen tab ne ise bunun değerini yazdırıyoruz
  fun finishWithResult() {
    // The caller reads calling_tab_index from the RESULT_OK data. The overridden finish then plays
    // the slide transition.
    val intent = Intent()
    intent.putExtra("calling_tab_index", callingTabIndex)
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  private fun findAlbumArt(file: File): Uri {
    val albumArtUri = Uri.parse("content://media/external/audio/albumart")
    val media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(MediaStore.Audio.Media.ALBUM_ID)
    val where = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " +
        MediaStore.Audio.Media.DATA + " = ?"
    try {
      val cursor = contentResolver.query(media, projection,
          where, arrayOf(file.absolutePath), null)
      // A null cursor or one with zero rows falls through to the Uri.EMPTY return.
      if (null != cursor && cursor.count > 0) {
        cursor.moveToFirst()
        val albumIdIndex = cursor.getColumnIndexOrThrow(
            MediaStore.Audio.Media.ALBUM_ID)
        val albumId = cursor.getLong(albumIdIndex)
        val uri = ContentUris.withAppendedId(albumArtUri, albumId)
        cursor.close()
        return uri
      }
      cursor?.close()
    } catch (e: SQLiteException) {
    }
    return Uri.EMPTY

  }

  /**
   * Runs when the manager reports a pause. If the guide has not been marked as seen in preferences
   * and the view model says nothing is playing, it shows the next-item guide. It always sets
   * App.isPlayerPaused.
   */
  override fun onPause2() {
    if (App.preferenceManager.prefs.getBoolean(PrefKey.VIDEO_GUIDE.value, false) == false) {
      if (!viewModel.isPlaying) {
        showNextGuide()
      }
    }
    App.isPlayerPaused = true
  }

  /**
   * Hides the guide again through resetControls before clearing the paused flag.
   */
  override fun onPlay() {
    resetControls()
    App.isPlayerPaused = false
  }

  override fun onEnded() {

  }

  fun ensureActivity() {
  }

  fun hideSystemUi() {
    val window = window
    // Sticky immersive mode; the content is laid out under the hidden system bars
    // so it doesn't resize when they hide and show.
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Hide navigation bar
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Hide status bar
        or View.SYSTEM_UI_FLAG_FULLSCREEN)
  }

  /**
   * The slide_in_top / slide_to_bottom transition is applied after every call to finish, including
   * the swipe and finishWithResult paths.
   */
  override fun finish() {
    super.finish()
    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_to_bottom)
  }

  /**
   * Clearing isPlayerKeptAlive allows stopPlaybackNotification to release the player. Clearing
   * isPlaylistLoaded makes the next launch build a fresh playlist.
   */
  override fun onBackPressed() {
    backPressed = true
    super.onBackPressed()
    (App.player as ExoPlayerManager?)!!.listener = null
    App.isPlayerKeptAlive = false
    App.isPlaylistLoaded = false

    // Video stops when the player is left; audio keeps playing
    if (!isChangingConfigurations && viewModel.showControls) {
      // showControls is true only for video, as decided in setupPlaylist.
      val playerManager = App.player as ExoPlayerManager?
      playerManager!!.exoPlayer?.playWhenReady = false
      playerManager.exoPlayer?.playbackState
    }
    val playerManager = App.player as ExoPlayerManager?
    val currentPosition = playerManager!!.exoPlayer?.currentPosition ?: 0L
    val duration = playerManager.exoPlayer?.duration ?: 0L
    // Picks the observer that receives titles after leaving. Past 97% but before the end, for
    // example 99 s of 100 s (99000 > 97000), TitleObserver is used. Earlier positions, for example
    // 50 s, get NotificationTitleObserver with that position. At or past the duration, neither
    // observer is added.
    if (currentPosition > duration * 0.97 && currentPosition < duration) {
      titles.observe(this, TitleObserver(this))
    } else if (currentPosition < duration) {
      titles.observe(this, NotificationTitleObserver(this, currentPosition))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_video_player)

    FirebaseAnalytics.getInstance(this)

    // Eğer yoksa kaydediyoruz ilk karşılama olayını!
    val globalTracker: Tracker? = (applicationContext as App).globalTracker
    // The flag in shared_prefs_events makes the first-run event go out only once. It is set only
    // after the hit has been sent.
    val preferences = getSharedPreferences("shared_prefs_events", 0)
    if (!preferences.getBoolean("shared_prefs_event_first_run", false)) {
      val builder: HitBuilders.HitBuilder<HitBuilders.EventBuilder> = HitBuilders.EventBuilder()
      // Custom dimension 1 takes the tracker's cid_adjust_events value, so globalTracker must be
      // non-null here.
      builder.setCustomDimension(1, globalTracker!!.get("cid_adjust_events"))
      // &ec, &ea and &el are the event category, action and label fields of the analytics hit.
      builder.set("&ec", "system")
      builder.set("&ea", "firstrun")
      builder.set("&el", "true")
      globalTracker.send(builder.build())
      preferences.edit().putBoolean("shared_prefs_event_first_run", true).apply()
    }

    intent.getStringExtra("senderTab")

    // On a fresh launch without a loaded playlist, any previous player and notification 1 are
    // released, so playUri can create a new player. A restored instance, or one with a playlist
    // already loaded, keeps the current player.
    if (!App.isPlaylistLoaded) {
      if (savedInstanceState == null) {
        App.isPlayerKeptAlive = true
        if (progressTimer != null) {
          progressTimer!!.cancel()
        }
        val notificationManager = NotificationManagerCompat.from(this)
        // Id 1 is the same notification id that setupPlaylist gives to PlayerNotificationManager.
        notificationManager.cancel(1)
        val playerManager = App.player as ExoPlayerManager?
        playerManager!!.release()
        if (notificationHelper != null) {
          notificationHelper!!.setPlayer(null)
        }
      }
    }
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // Both titles and viewModel must exist before playUri or setupObservers run, because both
    // methods read them.
    titles = MutableLiveData<String>()
    viewModel = ViewModelProvider(this).get(PlayerViewModel::class.java)
    // Each control gets a VideoPlayerClickListener with this activity and its own index, from 0 to
    // 6.
    findViewById<ImageView>(R.id.closeGuide).setOnClickListener(VideoPlayerClickListener(0, this))
    findViewById<ImageButton>(R.id.volume).setOnClickListener(VideoPlayerClickListener(1, this))
    findViewById<ImageView>(R.id.close).setOnClickListener(VideoPlayerClickListener(2, this))
    findViewById<ImageButton>(R.id.exo_prev).setOnClickListener(VideoPlayerClickListener(3, this))
    findViewById<ImageButton>(R.id.exo_next).setOnClickListener(VideoPlayerClickListener(4, this))
    findViewById<ImageView>(R.id.image_view_collapse_player).setOnClickListener(VideoPlayerClickListener(5, this))
    findViewById<ImageView>(R.id.edit).setOnClickListener(VideoPlayerClickListener(6, this))

// Tab index'ini al
    if (intent != null) {
      callingTabIndex = intent.getIntExtra("calling_tab_index", 1)
    }

    // ACTION_SEND plays EXTRA_STREAM and ACTION_VIEW plays the intent data; both also need a MIME
    // type. Any other fresh launch plays the files playlist through playUri(null). A restored
    // instance only reattaches the observers and the existing player, creating one if the manager
    // has none.
    if (Intent.ACTION_SEND == intent.action && intent.type != null && savedInstanceState == null) {
      playUri(intent.getParcelableExtra(Intent.EXTRA_STREAM))
    } else if (Intent.ACTION_VIEW == intent.action && intent.type != null && savedInstanceState == null) {
      playUri(intent.data)
    } else if (savedInstanceState == null) {
      playUri(null)
    } else {
      setupObservers()
      findViewById<PlayerView>(R.id.videoView).player = (App.player as ExoPlayerManager?)!!.exoPlayer
          ?: (App.player as ExoPlayerManager?)!!.createPlayer(this)
    }
    // Artwork is turned off in the PlayerView; audio cover art is shown in audioImage instead.
    findViewById<PlayerView>(R.id.videoView).setUseArtwork(false)

    updateFromPlayer()

    // Every second: once less than 20 seconds of an item longer than 20 seconds remain, show the guide
    progressTimer = Timer()
    // The Timer thread only posts work to the UI thread, which touches the views and the player;
    // the first check runs after 1 s. Example: a 60 s item at 45 s has 15 s left, which is under
    // 20000 ms, so the guide appears if it has not been seen and playback is stopped.
    progressTimer!!.schedule(object : TimerTask() {
      override fun run() {
        runOnUiThread(object : Runnable {
          override fun run() {
            if (findViewById<PlayerView>(R.id.videoView).player!!.getDuration() > 20000) {
              if (findViewById<PlayerView>(R.id.videoView).player!!.getDuration() - findViewById<PlayerView>(R.id.videoView).player!!.currentPosition < 20000) {
                // Bu olayı eğer kullanıcı daha önce ekranı görmedi ise yapıyoruz
                if (App.preferenceManager.prefs.getBoolean(PrefKey.VIDEO_GUIDE.value, false) == false) {
                  // The controller is shown first so the next button the guide points at is on
                  // screen.
                  if (viewModel.isPlaying == false) {
                    val videoView = findViewById<PlayerView>(R.id.videoView)
                    videoView.showController()
                    showNextGuide()
                  }
                }
              }
            }
          }
        })
      }
    }, 1000, 1000)

    val list = viewModel.playlist
    // A one-item playlist gets the ic_previus_shadow image on the previous button, loaded with
    // Glide.
    if (list != null && list!!.size == 1) {
      Glide.with(this).load(resources.getDrawable(R.drawable.ic_previus_shadow)).into(findViewById<ImageButton>(R.id.exo_prev))
    }
    App.isPlayerPaused = false
    // Audio mode: a downward swipe closes the player
    if (!viewModel!!.showControls) {
      findViewById<PlayerView>(R.id.videoView).setOnTouchListener(this)
    }
  }

  /**
   * Called from onDestroy, and from onStop after a back press. It always cancels the progress
   * timer.
   */
  private fun stopPlaybackNotification() {
    if (progressTimer != null) {
      progressTimer!!.cancel()
    }
    // Releases only outside a rotation and once App.isPlayerKeptAlive is false, which onBackPressed
    // sets; onCreate sets it true, so finishing another way keeps the player and notification 1
    // alive.
    if (!isChangingConfigurations && !App.isPlayerKeptAlive) {
      val notificationManager = NotificationManagerCompat.from(this)
      notificationManager.cancel(1)
      val playerManager = App.player as ExoPlayerManager?
      playerManager!!.release()
      if (notificationHelper != null) {
        notificationHelper!!.setPlayer(null)
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    stopPlaybackNotification()
  }

  override fun onPause() {
    super.onPause()
    // The banner views are App-wide objects. They are removed here so onResume can insert them
    // into this container again.
    findViewById<FrameLayout>(R.id.bannerContainer)!!.removeAllViews()
  }

  override fun onResume() {
    super.onResume()
    val config = resources.configuration
    // A banner appears only in portrait. StoreBuild.isStore picks App.bannerLayout over
    // App.bannerAdView, and the banner is inserted at index 0 at full width and wrapped height. An
    // IllegalArgumentException from addView is ignored.
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    } else {
      // Üste reklamı koymamız lazım
      var bannerContainer = findViewById<FrameLayout>(R.id.bannerContainer)
      bannerContainer?.removeAllViews()
      val params = FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT)
      try {
        if (StoreBuild.isStore()){
          bannerContainer = findViewById<FrameLayout>(R.id.bannerContainer)
          bannerContainer?.addView(App.bannerLayout, 0, params)
        }else {
          bannerContainer = findViewById<FrameLayout>(R.id.bannerContainer)
          bannerContainer?.addView(App.bannerAdView, 0, params)
        }
      } catch (ignored: IllegalArgumentException) {
      }
    }
    (App.player as ExoPlayerManager?)!!.listener = this
    // Start offset in milliseconds within the current item; 0 means no seek. It is used once, so
    // a later resume keeps the position reached.
    val startTime = intent.getLongExtra("startTime", 0)
    if (startTime != 0L) {
      val playerManager = App.player as ExoPlayerManager?
      if (playerManager!!.exoPlayer != null) {
        // The seek stays on the current window and only moves within that item.
        playerManager.exoPlayer!!.seekTo(playerManager.exoPlayer!!.currentWindowIndex, startTime)
      }
      intent.removeExtra("startTime")
    }
    // Every resume sets playWhenReady, so coming back to the screen restarts playback that had
    // been paused.
    val playerManager = App.player as ExoPlayerManager?
    playerManager!!.exoPlayer?.playWhenReady = true
    playerManager.exoPlayer?.playbackState

    // UiRefreshRunnable runs 150 ms later on this thread's looper.
    Handler().postDelayed(UiRefreshRunnable(this), 150)

    // Audio file
    if (!viewModel.showControls) {
      // Audio mode locks portrait. It keeps the controller up with no timeout and no hide on
      // touch, swaps the video bar for audioContainer, and finally makes the top bar visible
      // again.
      this.requestedOrientation =
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      findViewById<LinearLayout>(R.id.videoTopBar).visibility = View.GONE
      findViewById<LinearLayout>(R.id.audioContainer).visibility = View.VISIBLE
      findViewById<PlayerView>(R.id.videoView).controllerShowTimeoutMs = 0
      findViewById<PlayerView>(R.id.videoView).controllerHideOnTouch = false
      findViewById<LinearLayout>(R.id.videoTopBar).visibility = View.VISIBLE
    }
  }

  override fun onStop() {
    super.onStop()
    if (backPressed) {
      stopPlaybackNotification()
    }
  }

  /**
   * Undoes showNextGuide: it restores the 10 s controller timeout, stops the floating animation,
   * hides the guide and clears the next button's background.
   */
  fun resetControls() {
    findViewById<PlayerView>(R.id.videoView).controllerShowTimeoutMs = 10000
    findViewById<ConstraintLayout>(R.id.guide).animation = null
    findViewById<ConstraintLayout>(R.id.guide).visibility = View.GONE
    findViewById<ImageButton>(R.id.exo_next).background = null
  }

  /**
   * Observers are set up before the player is attached. A new player is created unless a playlist
   * is already loaded, in which case the manager's existing player is reused.
   */
  private fun playUri(uri: Uri?) {
    setupObservers()
    if (!App.isPlaylistLoaded) {
      findViewById<PlayerView>(R.id.videoView).player = (App.player as ExoPlayerManager?)!!.createPlayer(this)
    } else {
      findViewById<PlayerView>(R.id.videoView).player = (App.player as ExoPlayerManager?)!!.exoPlayer
    }
    if (uri != null) {
      var extractedFileName = ""
      // Content URIs give their display name, "" with no row; any other scheme gives the last
      // segment of its path.
      if ("content" == uri.scheme) {
        val cursor = contentResolver.query(uri, null, null, null, null)
        extractedFileName = if (cursor != null && cursor.moveToFirst()) cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) else ""
        cursor?.close()
      } else {
        extractedFileName = File(uri.path!!).name
      }
      findViewById<TextView>(R.id.videoTitle).text = extractedFileName
      // A single URI hides the collapse button and is played as a one-item playlist built from the
      // extracted name.
      findViewById<ImageView>(R.id.image_view_collapse_player).visibility = View.GONE
      val playlist = ArrayList<AppInfo>()
      playlist.add(AppInfo(extractedFileName))
      setupPlaylist(playlist)
      val playerManager = App.player as ExoPlayerManager?
      val applicationContext = playerManager!!.context
      val userAgent =
          Util.getUserAgent(applicationContext, applicationContext.getString(R.string.app_name))
      val mediaSource = ProgressiveMediaSource.Factory(
          DefaultDataSourceFactory(playerManager.context, userAgent)).createMediaSource(uri)
      val exoPlayer = playerManager.exoPlayer
      if (exoPlayer != null) {
        exoPlayer.addListener(playerManager)
        exoPlayer.prepare(mediaSource, true, true)
        exoPlayer.playWhenReady = true
      }
    } else {
      // The files extra holds AppInfo items whose versionName is a file path. videoPosition is the
      // start index and defaults to 0.
      val playlist = intent.getParcelableArrayListExtra<AppInfo>("files")
      if (playlist != null) {
        val videoPosition = intent.getIntExtra("videoPosition", 0)
        setupPlaylist(playlist)

        // The playlist is built only once. After that, isPlaylistLoaded makes rotations and
        // reopened screens reuse it. Sources are concatenated in list order, so a window index
        // equals a playlist index, which updateFromPlayer and MediaDescriptionAdapter rely on.
        if (!App.isPlaylistLoaded) {
          val playerManager = App.player as ExoPlayerManager?
          val position = intent.getIntExtra("videoPosition", 0)
          playerManager!!.playlist = playlist
          val applicationContext = playerManager.context
          val userAgent = Util.getUserAgent(applicationContext, applicationContext.getString(R.string.app_name))
          val concatenatingMediaSource = ConcatenatingMediaSource()
          for (info in playlist) {
            val dataSourceFactory = DefaultDataSourceFactory(playerManager.context, userAgent)
            val fileUri = Uri.fromFile(File(info.versionName!!))
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(fileUri)
            concatenatingMediaSource.addMediaSource(mediaSource)
          }
          val exoPlayer = playerManager.exoPlayer
          if (exoPlayer != null) {
            val windowIndex = exoPlayer.currentWindowIndex
            // prepare(source, false, false) keeps position and state, and the seek that follows
            // jumps to the chosen item.
            exoPlayer.prepare(concatenatingMediaSource, false, false)
            exoPlayer.addListener(playerManager)
            exoPlayer.seekTo(position, C.TIME_UNSET)
            exoPlayer.playWhenReady = true
          }
          App.isPlaylistLoaded = true
        }
        // videoPosition must be a valid index into the list, because get throws otherwise.
        val first = playlist.get(videoPosition)
        System.out.println(first.packageName)
        System.out.println(videoPosition)
      }
    }
  }

  // Audio playlists also get a media notification
  private fun setupPlaylist(playlist: ArrayList<AppInfo>) {
    findViewById<LinearLayout>(R.id.videoTopBar).visibility = View.VISIBLE
    viewModel.playlist = playlist
    // Video or audio is decided only by the first item's simpleName, which must be exactly 3gpp,
    // webm or mp4. For example, mp3 gives audio mode. The playlist must not be empty.
    viewModel.showControls = playlist!![0].simpleName == "3gpp".toString()
        || playlist!![0].simpleName == "webm".toString()
        || playlist!![0].simpleName == "mp4".toString()
    if (!viewModel.showControls) {
      // The channel id is the channel_name string. The channel is created only on API 26 and
      // later, with low importance.
      val CHANNEL_ID = getString(R.string.channel_name)
      val mediaDescriptionAdapter = MediaDescriptionAdapter(playlist)
      if (Util.SDK_INT >= Build.VERSION_CODES.O) {
        val name = getString(R.string.channel_name)
        val descriptionText = getString(R.string.channel_description)
        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
        mChannel.description = descriptionText
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
      }
      // Notification id 1 matches the id that onCreate and stopPlaybackNotification cancel.
      notificationHelper = PlayerNotificationManager(this,
          CHANNEL_ID,
          1,
          mediaDescriptionAdapter)
      notificationHelper!!.setSmallIcon(R.drawable.ic_audio_player)
      if (notificationHelper != null) {
        notificationHelper!!.setPlayer(findViewById<PlayerView>(R.id.videoView).player)
      }
    }

  }

  /**
   * The top bar follows the controller's visibility. In video mode, titles fill videoTitle; in
   * audio mode, they fill audioTitle and choose the cover image.
   */
  private fun setupObservers() {
    findViewById<PlayerView>(R.id.videoView).setControllerVisibilityListener { visibility ->
      findViewById<LinearLayout>(R.id.videoTopBar).visibility = visibility
    }

    titles.observe(this, Observer<String> { s ->
      if (viewModel.showControls) {
        findViewById<TextView>(R.id.videoTitle).text = s
        findViewById<ImageView>(R.id.image_view_collapse_player).visibility = View.GONE
      } else {
        // Album art of the playlist item with this title, or the placeholder icon
        val path = viewModel.playlist?.firstOrNull { it.packageName == s }?.versionName
        // The title is matched against packageName, and versionName gives the path. If no item
        // matches, the path is null, the result is Uri.EMPTY, and the placeholder icon is shown.
        val tempUri = if (path == null) Uri.EMPTY else findAlbumArt(File(path))
        if (tempUri != Uri.EMPTY) {
          findViewById<ImageView>(R.id.audioImage).setImageURI(tempUri)
        }
        // The placeholder is also used when setImageURI leaves the view without a drawable.
        if (findViewById<ImageView>(R.id.audioImage).getDrawable() == null || tempUri == Uri.EMPTY)
          findViewById<ImageView>(R.id.audioImage).setImageResource(R.drawable.ic_audio_player)
        findViewById<TextView>(R.id.audioTitle).text = s
      }
    })
    val playerManager = App.player as ExoPlayerManager?
    playerManager!!.currentTitle = titles
    playerManager.updateTitle()
    val settings = getSharedPreferences("shared_prefs_events", 0)
    settings.edit()
        .putBoolean("collapsed_players_timer_is_running", false)
        .apply()
    updateFromPlayer()
  }

  // Looks up the playlist item the player is currently on
  fun updateFromPlayer() {
    val playerManager = App.player as ExoPlayerManager?
    var isDownloadHelper: Boolean? = null
    if (playerManager!!.exoPlayer != null) {
      val windowIndex = playerManager.exoPlayer!!.currentWindowIndex
      // Assumes the window index is inside the playlist. The match on "DownloadHelper" is
      // case-sensitive.
      isDownloadHelper = viewModel.playlist?.get(windowIndex)?.versionName?.contains("DownloadHelper", false)
    }
    val playerPosition = playerManager.exoPlayer?.currentWindowIndex
    if (playerPosition != null) {
      val info = viewModel.playlist?.get(playerPosition)
    }
    if (isDownloadHelper != null && isDownloadHelper) {
    }
  }

  /**
   * Runs only when the guide is not already visible and the playlist has more than one item. The
   * text says video or audio based on showControls, and a timeout of 0 keeps the controller up
   * until resetControls restores it.
   */
  private fun showNextGuide() {
    if (findViewById<ConstraintLayout>(R.id.guide).visibility != View.VISIBLE && (viewModel.playlist?.size ?: 0) > 1) {
      findViewById<TextView>(R.id.tooltipText).text =
        if (viewModel.showControls) getString(R.string.tap_to_play_next_video) else getString(R.string.tap_to_play_next_audio)
      findViewById<PlayerView>(R.id.videoView).controllerShowTimeoutMs = 0
      findViewById<ConstraintLayout>(R.id.guide).visibility = View.VISIBLE
      findViewById<ImageButton>(R.id.exo_next).setBackgroundResource(R.drawable.next_button_bg)
      val dipAnimation = AnimationUtils.loadAnimation(this, R.anim.floating_animation_vertical)

      findViewById<ConstraintLayout>(R.id.guide).animation = dipAnimation
    }
  }

  // Aşağı doğru kaydırılırsa çıkış yapıyoruz
  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    var touchY = event?.y
    val action = event?.action
    if (action != null && action == MotionEvent.ACTION_DOWN) {
      if (touchY != null) {
        touchStartY = touchY
        return false
      }
    } else if (action != null && action == MotionEvent.ACTION_UP) {
      // Closes only when the finger moves down more than 150 px from ACTION_DOWN. For example,
      // down at 300 and up at 460 closes (460 > 450), while up at 440 does not. Returning false
      // lets the PlayerView handle the touch itself.
      if (touchY != null && touchStartY + 150 < touchY) {
        // Builds the same result that finishWithResult sets.
        val intent = Intent()
        intent.putExtra("calling_tab_index", callingTabIndex)
        setResult(Activity.RESULT_OK, intent)
        finish()
        return true
      }
    }
    return false
  }

  /**
   * Supplies the audio notification's title, tap intent and icon, looking each up by the player's
   * window index in items.
   */
  inner class MediaDescriptionAdapter(val items: ArrayList<AppInfo>) : PlayerNotificationManager.MediaDescriptionAdapter {

    override fun getCurrentContentTitle(player: Player): String {
      val positionWindow = player.currentWindowIndex
      // An item with a null packageName shows an empty title.
      return items.get(positionWindow).packageName ?: ""
    }

    @Nullable
    override fun createCurrentContentIntent(player: Player): PendingIntent? {
      // Tapping the notification reopens this activity with the intent that launched it, using
      // request code 0. FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent.
      return PendingIntent.getActivity(this@VideoPlayerActivity,
          0,
          getIntent(),
          PendingIntent.FLAG_UPDATE_CURRENT)
    }

    @Nullable
    override fun getCurrentContentText(player: Player): String? {
      // The notification has no second text line.
      return null
    }

    override fun getCurrentLargeIcon(player: Player,
      callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
      // Album art of the current item, else the audio placeholder icon
      val path = viewModel.playlist?.get(player.currentWindowIndex)?.versionName
      // The current item must have a path. It is looked up the same way as in the titles observer.
      val uri = findAlbumArt(File(path!!))
      val defaultImage = uri == Uri.EMPTY
      if (defaultImage == false) {
        try {
          // A FileNotFoundException while loading the bitmap falls through to the placeholder.
          return MediaStore.Images.Media.getBitmap(contentResolver, uri)
        } catch (e: FileNotFoundException) {
        }
      }
      val defaultImage1 = ContextCompat.getDrawable(this@VideoPlayerActivity, R.drawable.ic_audio_player)
      // A BitmapDrawable is returned as it is. Any other drawable is drawn onto an ARGB_8888
      // bitmap at its intrinsic size, at least 1 px per side, so a drawable reporting -1 gets a
      // 1×1 bitmap.
      if (defaultImage1 is BitmapDrawable) {
        return defaultImage1.bitmap
      }
      val width = if (defaultImage1!!.intrinsicWidth <= 0) 1 else defaultImage1.intrinsicWidth
      val height = if (defaultImage1.intrinsicHeight <= 0) 1 else defaultImage1.intrinsicHeight
      val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bitmap)
      defaultImage1.setBounds(0, 0, canvas.width, canvas.height)
      defaultImage1.draw(canvas)
      return bitmap
    }
  }

}
