/*
 * Plays either a single URI that was shared or opened with this activity, or a list of files
 * passed in the intent. Playback goes through a player kept in App.playerHolder, which lives
 * outside the activity and is reused when the activity is recreated. The flags App.playlistLoaded
 * and App.playerClosing decide whether onCreate tears down an old player, whether startPlayback
 * builds new media sources, and whether releasePlayer really frees the player. The flow runs from
 * onCreate to startPlayback to setPlaylist, which fills the view model and, for audio, attaches a
 * media notification. A one-second timer drives progress updates on the UI thread until
 * releasePlayer cancels it.
 */
package com.example.savefromNew.player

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
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import by.kirich1409.viewbindingdelegate.viewBinding
import com.example.savefromNew.App
import com.example.savefromNew.common.model.FileManagerItem
import com.example.savefromNew.common.utils.ViewUtils
import com.example.savefromNew.data.prefs.AppSettings
import com.example.savefromNew.playback.BackClickListener
import com.example.savefromNew.playback.CloseClickListener
import com.example.savefromNew.playback.CollapseClickListener
import com.example.savefromNew.playback.ControllerVisibilityListener
import com.example.savefromNew.playback.EditClickListener
import com.example.savefromNew.playback.EmptyClickListener
import com.example.savefromNew.playback.ForwardClickListener
import com.example.savefromNew.playback.NextClickListener
import com.example.savefromNew.playback.NextVideoObserver
import com.example.savefromNew.playback.ResumePositionObserver
import com.example.savefromNew.playback.ShowGuideRunnable
import com.example.savefromNew.playback.TitlesObserver
import com.example.savefromNew.playback.UpdateProgressRunnable
import com.example.savefromNew.playback.VideoPlayerHolder
import com.example.savefromNew.playback.VideoPlayerViewModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.savefrom.gp.R
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class VideoPlayerActivity : AppCompatActivity(), VideoPlayerHolder.Listener,
    View.OnTouchListener {


    /**
     * Created only for audio playlists in setPlaylist; stays null for video.
     */
    var notificationManager: PlayerNotificationManager? = null
    /**
     * Set only in onBackPressed, so onStop frees the player only when leaving by back press.
     */
    var backPressed = false
    /**
     * Y coordinate of the last ACTION_DOWN, compared on ACTION_UP to detect a downward swipe.
     */
    var touchStartY: Float = 0F

    val binding by viewBinding(MainBindingFactory())
    val controlBinding by viewBinding(ControlBindingFactory())

    lateinit var viewModel: VideoPlayerViewModel
    lateinit var titles: MutableLiveData<String>
    var progressTimer: Timer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        // On a fresh launch with no playlist loaded, any earlier player and the notification with
        // id 1 are torn down first. playerClosing is set so that releasePlayer in this instance
        // skips its own release until onBackPressed clears the flag.
        if (!App.playlistLoaded && savedInstanceState == null) {
            App.playerClosing = true
            progressTimer?.cancel()
            NotificationManagerCompat.from(this).cancel(1)
            (App.playerHolder as VideoPlayerHolder).release()
            notificationManager?.setPlayer(null)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        titles = MutableLiveData()
        // The view model outlives rotation, so files and isVideo set by setPlaylist are still
        // there after recreation, when startPlayback is not called again.
        viewModel = ViewModelProvider(this).get(VideoPlayerViewModel::class.java)
        controlBinding.ivCloseGuide.setOnClickListener(BackClickListener(this))
        controlBinding.ivVolume.setOnClickListener(ForwardClickListener(this))
        binding.ivClose.setOnClickListener(CloseClickListener(this))
        controlBinding.exoPrev.setOnClickListener(EmptyClickListener.INSTANCE)
        controlBinding.exoNext.setOnClickListener(NextClickListener(this))
        binding.ivCollapsePlayer.setOnClickListener(CollapseClickListener(this))
        binding.ivEdit.setOnClickListener(EditClickListener(this))

        // SEND carries the URI in EXTRA_STREAM and VIEW carries it in data. Both paths need a MIME
        // type and a fresh start. After recreation the last branch only re-attaches listeners and
        // the holder's player, creating one if the holder has none.
        if (Intent.ACTION_SEND == intent.action && intent.type != null && savedInstanceState == null) {
            // A missing extra gives null, and startPlayback(null) then falls through to the
            // "files" list path.
            val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri?
            startPlayback(uri)

        } else if (Intent.ACTION_VIEW == intent.action && intent.type != null && savedInstanceState == null) {
            val uri = intent.data
            startPlayback(uri)

        } else {
            if (savedInstanceState == null) {
                startPlayback(null)
            } else {
                initListeners()
                binding.playerView.player = (App.playerHolder as VideoPlayerHolder).player
                    ?: (App.playerHolder as VideoPlayerHolder).createPlayer(this)
            }
        }

        binding.playerView.useArtwork = false

        // TimerTask runs on the timer's own thread, so the progress update is posted to the UI
        // thread. The first run is after 1000 ms and then every 1000 ms, until releasePlayer
        // cancels it.
        progressTimer = Timer()
        progressTimer!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread(UpdateProgressRunnable(this@VideoPlayerActivity))
            }
        }, 1000L, 1000L)

        // With exactly one file, the previous button shows ic_previus_shadow; a null list skips
        // this.
        if (viewModel.files?.size == 1) controlBinding.exoPrev.setImageDrawable(
            ViewUtils.getDrawableCompat(this, R.drawable.ic_previus_shadow)
        )
        App.guideVisible = false

        // Only the audio player gets the swipe-down-to-close handling in onTouch.
        if (!viewModel.isVideo) {
            binding.playerView.setOnTouchListener(this)
        }
        // The banner is loaded only in portrait orientation; a null configuration also skips it.
        if (resources.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT)
            ViewUtils.loadBanner(findViewById(R.id.fl_banner_container), getString(R.string.admob_banner))
    }

    /**
     * Listeners are attached first, then the player comes from the holder: a new one while no
     * playlist is loaded, otherwise the existing one is reused so playback continues.
     */
    fun startPlayback(uri: Uri?) {
        initListeners()

        binding.playerView.player = if (!App.playlistLoaded) {
            (App.playerHolder as VideoPlayerHolder).createPlayer(this@VideoPlayerActivity)
        } else {
            (App.playerHolder as VideoPlayerHolder).player
        }

        if (uri != null) {
            var name = ""
            // Content URIs get their display name from the resolver. Any other scheme goes through
            // toFile, which accepts only file URIs and throws for other schemes.
            if ("content" == uri.scheme) {
                val cursor =
                    contentResolver.query(uri, null, null, null, null)
                // With no row the name stays "".
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
                cursor?.close()
            } else {
                name = uri.toFile().name
            }
            binding.tvVideoTitle.text = name
            // A single opened URI has no collapsed mode, so the collapse button is hidden.
            binding.ivCollapsePlayer.visibility = View.GONE

            // A one-item list holding only the name gives setPlaylist the files[0] it needs.
            val files = ArrayList<FileManagerItem>()
            files.add(FileManagerItem(name))
            setPlaylist(files)

            (App.playerHolder as VideoPlayerHolder).let { holder ->
                val userAgent = Util.getUserAgent(
                    holder.context,
                    holder.context.getString(R.string.app_name)
                )
                val defaultDataSourceFactory =
                    DefaultDataSourceFactory(
                        holder.context,
                        userAgent
                    )
                val extractorsFactory = DefaultExtractorsFactory()
                val videoSource = ProgressiveMediaSource.Factory(defaultDataSourceFactory, extractorsFactory)
                    .createMediaSource(uri)
                holder.player?.apply {
                    addListener(holder)
                    // The position and state are reset, so the single source starts from its
                    // beginning. This path does not set App.playlistLoaded.
                    prepare(videoSource, true, true)
                    playWhenReady = true
                }
            }
        } else {
            val files = intent.getParcelableArrayListExtra<FileManagerItem>("files")
            if (files != null) {
                // videoPosition is the index of the item to start at in the list; it defaults to
                // the first item.
                val position = intent.getIntExtra("videoPosition", 0)
                setPlaylist(files)
                // Media sources are built only once per loaded playlist. When a playlist is
                // already loaded, the running player is left alone and only the view model and UI
                // are refreshed.
                if (!App.playlistLoaded) {
                    (App.playerHolder as VideoPlayerHolder).apply holder@{
                        playlist = files
                        val userAgent = Util.getUserAgent(
                            context,
                            context.getString(R.string.app_name)
                        )
                        val concatenatingMediaSource =
                            ConcatenatingMediaSource()
                        // One progressive source per file is added in list order, so the player's
                        // window index equals the list index. The notification adapter relies on
                        // this when it reads items[currentWindowIndex].
                        for (i in files) {
                            val dataSourceFactory =
                                DefaultDataSourceFactory(
                                    this.context,
                                    userAgent
                                )
                            val extractorsFactory = DefaultExtractorsFactory()
                            val filePath = i.path
                            val uri = Uri.fromFile(File(filePath))

                            val progressiveMediaSource =
                                ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                                    .createMediaSource(uri)
                            concatenatingMediaSource.addMediaSource(progressiveMediaSource)
                        }
                        player?.apply {
                            prepare(concatenatingMediaSource, false, false)
                            addListener(this@holder)
                            // C.TIME_UNSET starts the chosen window at its default position; for
                            // example, a videoPosition of 2 starts at the third file.
                            seekTo(position, C.TIME_UNSET)
                            playWhenReady = true
                        }
                        // Recreated instances now reuse this player instead of rebuilding the
                        // sources.
                        App.playlistLoaded = true
                    }
                }
            }
        }
    }

    /**
     * Requires a non-empty list, because files[0] throws on an empty one. Only the first item's
     * type decides the mode. Exactly "3gpp", "webm" or "mp4" means video, and every other value,
     * including null, means audio.
     */
    fun setPlaylist(files: ArrayList<FileManagerItem>) {
        binding.llVideoTopBar.visibility = View.VISIBLE
        viewModel.apply {
            this.files = files
            isVideo = files[0].type == "3gpp" ||
                    files[0].type == "webm" ||
                    files[0].type == "mp4"
        }

        // Audio gets a media notification with id 1, the same id that onCreate and releasePlayer
        // cancel. On Android O and later, a notification channel must exist first.
        if (!viewModel.isVideo) {
            val channelId = getString(R.string.channel_name)
            val mediaDescriptionAdapter = PlayerNotificationAdapter(files)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The channel id and the visible channel name both come from the channel_name
                // string.
                val notificationChannel = NotificationChannel(
                    channelId,
                    getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW
                )
                notificationChannel.description = getString(R.string.channel_description)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            notificationManager =
                PlayerNotificationManager(this, channelId, 1, mediaDescriptionAdapter)
            notificationManager!!.setSmallIcon(R.drawable.ic_audio_player)
            notificationManager?.setPlayer(binding.playerView.player)
        }
    }

    /**
     * Each call adds another TitlesObserver to the same LiveData and hands that LiveData to the
     * holder before holder.init(). onCreate reaches this exactly once, either through
     * startPlayback or through the recreation branch.
     */
    fun initListeners() {
        binding.playerView.setControllerVisibilityListener(ControllerVisibilityListener(this))
        titles.observe(this, TitlesObserver(this))
        (App.playerHolder as VideoPlayerHolder).let {
            it.titles = titles
            it.init()
        }
        getSharedPreferences("shared_prefs_events", MODE_PRIVATE).edit().putBoolean(
            "collapsed_players_timer_is_running",
            false
        ).apply()
    }

    fun showNextGuide() {
        // The guide appears only while it is hidden and the list has more than one file; a null
        // list counts as 0.
        if (controlBinding.clGuide.visibility != View.VISIBLE && (viewModel.files?.size ?: 0) > 1) {
            controlBinding.tvTooltipText.text =
                if (viewModel.isVideo) getString(R.string.tap_to_play_next_video)
                else getString(R.string.tap_to_play_next_audio)
            // A timeout of 0 keeps the controller visible for as long as the guide is shown.
            binding.playerView.controllerShowTimeoutMs = 0
            controlBinding.clGuide.visibility = View.VISIBLE
            controlBinding.exoNext.setBackgroundResource(R.drawable.next_button_bg)
            val floatingAnim = AnimationUtils.loadAnimation(this, R.anim.floating_animation_vertical)
            controlBinding.clGuide.animation = floatingAnim
        }
    }

    fun hideGuide() {
        // Restores the 10-second auto-hide that showNextGuide turned off.
        binding.playerView.controllerShowTimeoutMs = 10000
        controlBinding.clGuide.animation = null
        controlBinding.clGuide.visibility = View.GONE
        controlBinding.exoNext.background = null
    }

    /**
     * The guide is shown only while the "video_guide" preference is false and the view model has
     * not marked it shown. App.guideVisible mirrors whether the controller is visible.
     */
    override fun onControllerShown() {
        if (!(App.settings as AppSettings).prefs.getBoolean("video_guide", false)
            && !viewModel.guideShown
        ) {
            showNextGuide()
        }
        App.guideVisible = true
    }

    override fun onControllerHidden() {
        hideGuide()
        App.guideVisible = false
    }

    override fun onPlaybackStarted() {

    }

    override fun onBackPressed() {
        // Set before super, because super finishes the activity and onStop reads this flag to
        // decide on releasing.
        backPressed = true

        super.onBackPressed()

        (App.playerHolder as VideoPlayerHolder).listener = null
        // Both flags are cleared so the next launch starts fresh and releasePlayer is no longer
        // suppressed.
        App.playerClosing = false
        App.playlistLoaded = false

        // Video pauses on leaving, unless the exit is a configuration change; audio keeps playing.
        if (!isChangingConfigurations) {
            if (viewModel.isVideo) {
                (App.playerHolder as VideoPlayerHolder).apply {
                    player?.playWhenReady = false
                    player?.playbackState
                }

            }
        }
        // With no player both values are 0, so neither observer below is added.
        val currentPosition = (App.playerHolder as VideoPlayerHolder).player?.currentPosition ?: 0L
        val duration = (App.playerHolder as VideoPlayerHolder).player?.duration ?: 0L
        // Past 97% but not finished queues the next item; anything earlier queues a resume at the
        // current position. For example, with duration 100000 ms, a position of 98000 goes to next
        // and 50000 resumes at 50000. A position at or beyond the duration adds nothing.
        if (currentPosition > duration * 0.97 && currentPosition < duration
        ) {
            titles.observe(this, NextVideoObserver(this))

        } else if (currentPosition < duration) {
            titles.observe(this, ResumePositionObserver(this, currentPosition))
        }
    }

    override fun onResume() {
        super.onResume()
        (App.playerHolder as VideoPlayerHolder).listener = this

        // A non-zero "startTime" seeks within the current window on the first resume only; the
        // extra is then dropped, so a later resume keeps the position reached.
        val resumePosition = intent.getLongExtra("startTime", 0)
        if (resumePosition != 0L) {
            (App.playerHolder as VideoPlayerHolder).player?.let {
                it.seekTo(it.currentWindowIndex, resumePosition)
            }
            intent.removeExtra("startTime")
        }
        (App.playerHolder as VideoPlayerHolder).apply {
            player?.playWhenReady = true
            player?.playbackState
        }

        // The guide check runs 150 ms later on the main thread.
        Handler().postDelayed(ShowGuideRunnable(this), 150)

        // Audio is locked to portrait, and its controller stays visible and ignores touches to
        // hide.
        if (!viewModel.isVideo) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            binding.llAudioContainer.visibility = View.VISIBLE
            binding.playerView.controllerShowTimeoutMs = 0
            binding.playerView.controllerHideOnTouch = false
            binding.llVideoTopBar.visibility = View.VISIBLE

        }
    }

    /**
     * The timer is always cancelled. The player and notification are freed only when the activity
     * is not being recreated for a configuration change and App.playerClosing is false.
     */
    fun releasePlayer() {
        progressTimer?.cancel()
        if (!isChangingConfigurations && !App.playerClosing) {
            NotificationManagerCompat.from(this).cancel(1)
            (App.playerHolder as VideoPlayerHolder).release()
            notificationManager?.setPlayer(null)
        }
    }

    override fun finish() {
        super.finish()
        // Replaces the default exit transition with a slide down.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_to_bottom)
    }

    override fun onStop() {
        // Without a back press the player is kept while the activity is stopped.
        if (backPressed) releasePlayer()
        super.onStop()
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    /**
     * Feeds the notification from this activity's current list and view model.
     */
    inner class PlayerNotificationAdapter(
        private val items: ArrayList<FileManagerItem>
    ) :
        PlayerNotificationManager.MediaDescriptionAdapter {

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            // Tapping the notification reopens the activity with its current intent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
            return PendingIntent.getActivity(this@VideoPlayerActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        override fun getCurrentContentText(player: Player): String? {
            return null
        }

        override fun getCurrentContentTitle(player: Player): String {
            // The window index matches the list index because sources were added in list order.
            val position = player.currentWindowIndex
            return items[position].name ?: ""
        }

        /**
         * The icon is returned synchronously and the callback is never used. Album art is tried
         * first; otherwise the ic_audio_player drawable is used as is if it is already a bitmap.
         * Any other drawable is drawn onto a new ARGB_8888 bitmap at its intrinsic size, with at
         * least 1 px per side because a size of -1 means unknown.
         */
        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback?): Bitmap? {
            val path = viewModel.files?.get(player.currentWindowIndex)?.path
            val albumArtUri = findAlbumArtUri(File(path))
            if (albumArtUri != Uri.EMPTY) {
                try {
                    return MediaStore.Images.Media.getBitmap(contentResolver, albumArtUri)
                } catch (e: FileNotFoundException) {
                    //album art not found
                }
            }

            val drawable = getDrawable(R.drawable.ic_audio_player)
            val bitmap: Bitmap

            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            } else {
                val width =
                    if (drawable!!.intrinsicWidth <= 0) 1 else drawable.intrinsicWidth
                val height = if (drawable.intrinsicHeight <= 0) 1 else drawable.intrinsicHeight
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
            return bitmap
        }
    }

    /**
     * Finds the music entry whose DATA column equals the file's absolute path and takes its
     * ALBUM_ID. The id is appended as the last path segment of artworkUri. Uri.EMPTY means no art:
     * it is returned for a null file, a null cursor, no matching row, or an SQLiteException.
     */
    fun findAlbumArtUri(file: File?): Uri {
        if (file == null) return Uri.EMPTY

        val artworkUri = "content://media/external/audio/albumart".toUri()
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Audio.Media.ALBUM_ID)

        val selection =
            MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.MediaColumns.DATA + " = ?"
        // The path is bound to the "?" placeholder rather than joined into the selection string.
        val selectionArgs = arrayOf(file.absolutePath)

        try {
            val cursor = contentResolver.query(
                uri, projection,
                selection, selectionArgs, null
            )
            cursor?.let {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    val column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ID)
                    val albumId = cursor.getLong(column_index)
                    val albumArtUri = ContentUris.withAppendedId(artworkUri, albumId)
                    cursor.close()
                    return albumArtUri
                }
                cursor.close()
            }
        } catch (ignored: SQLiteException) {
        }

        return Uri.EMPTY
    }

    // A downward swipe of more than 150 px on the audio player closes it.
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        val y = event?.y
        when (event?.action) {
            // Returning false on ACTION_DOWN leaves the gesture to the PlayerView as well.
            MotionEvent.ACTION_DOWN -> {
                y?.let {
                    touchStartY = y
                    return false
                }
            }

            MotionEvent.ACTION_UP -> {
                y?.let {
                    // For example, a touch starting at y 400 closes the player on release at 560
                    // (above 550), but not at 540.
                    if ((touchStartY + 150) < y) {
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                        return true
                    }
                }
            }
        }
        return false
    }

}
