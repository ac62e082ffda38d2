/*
 * Runs the photo-frame editing screen: a background photo sits under a frame drawable, and image
 * or text stickers can be layered on top before the whole canvas is saved, shared or set as
 * wallpaper. The background comes from BitmapHolder and is replaced by gallery or camera results
 * through onActivityResult. Each sticker is a StickerView added both to canvasLayout and to
 * stickerViews; editing a sticker detaches the background's touch listener until
 * scheduleTouchRestore puts it back. ToolbarClickListener routes every toolbar tap by comparing
 * the clicked view with the button fields filled in onCreate. Save, share and wallpaper all start
 * from captureView on the same canvas layout.
 */
package com.valralio.photoframeshq

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentManager
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valralio.photoframeshq.adapter.GalleryImagesAdapter
import com.valralio.photoframeshq.adapter.StickerAdapter
import com.valralio.photoframeshq.dialog.StickerView
import com.valralio.photoframeshq.dialog.TextInputDialog
import com.valralio.photoframeshq.listener.ImageClickListener
import com.valralio.photoframeshq.listener.StickerClickListener
import com.valralio.photoframeshq.model.EqualSpaceItemDecoration
import com.valralio.photoframeshq.model.NaiveUser
import com.valralio.photoframeshq.text.AppPreferences
import com.valralio.photoframeshq.text.BitmapLoader
import com.valralio.photoframeshq.text.TextData
import com.valralio.photoframeshq.touch.MultiTouchListener
import com.startapp.android.publish.adsCommon.StartAppAd
import eltos.simpledialogfragment.SimpleDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type

/**
 * Activity that owns all editing state. It is the ImageClickListener for the frame chooser
 * (onFrameSelected), the StickerClickListener for the sticker grid (onStickerSelected), and the
 * result listener for the color dialog (onResult).
 */
class FrameEditingActivity : BaseActivity(), ImageClickListener, StickerClickListener,
    SimpleDialog.OnDialogResultListener {


    /**
     * One ad instance per activity. It is kept in step with the lifecycle through onResume and
     * onPause, and onSaveComplete shows it after the first save.
     */
    private val startAppAd: StartAppAd = StartAppAd(this)

    /**
     * The order matters here. The window feature and the fullscreen flag come before
     * setContentView. All views are looked up before any listener is attached, and stickerViews is
     * created before any sticker can be added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android only accepts requestWindowFeature before content is set, so this call cannot
        // move below setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_frame_editing)
        // The first load of the frame list. The frame button's branch reloads it each time the
        // chooser opens, so later changes to the cached JSON are picked up there.
        frames = loadFrameList()
        // The display size is captured once. applyWallpaper later scales the captured canvas to
        // exactly these dimensions.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth()
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight()
        stickerViews = ArrayList<View>()
        shareButton = findViewById<View>(R.id.shareimageview) as ImageView
        frameButton = findViewById<View>(R.id.frameimageView) as ImageView
        wallpaperButton = findViewById<View>(R.id.wallpaperimageview) as ImageView
        backgroundView = findViewById<View>(R.id.imageView1) as ImageView
        canvasLayout = findViewById<View>(R.id.layout_full_path_holder) as FrameLayout
        frameImageView = findViewById<View>(R.id.layoutframe) as ImageView
        saveButton = findViewById<View>(R.id.imageViewsave) as ImageView
        cameraButton = findViewById<View>(R.id.cameraButton) as ImageView
        galleryButton = findViewById<View>(R.id.galleryButton) as ImageView
        closeButton = findViewById<View>(R.id.closeButton) as ImageView
        panelButton = findViewById<View>(R.id.panelButton) as ImageView
        textColorButton = findViewById<View>(R.id.textColorButton) as ImageView
        cakeButton = findViewById<View>(R.id.cakelayoutImageView) as ImageView
        cartoonButton = findViewById<View>(R.id.cartoonlayoutimageview) as ImageView
        comicsButton = findViewById<View>(R.id.comicslayoutimageview) as ImageView
        emojiButton = findViewById<View>(R.id.emojiLayoutImageView) as ImageView
        faceButton = findViewById<View>(R.id.facelayoutImageView) as ImageView
        flowerButton = findViewById<View>(R.id.flowerlayoutimageview) as ImageView
        gogglesButton = findViewById<View>(R.id.glasseslayoutimageview) as ImageView
        loveButton = findViewById<View>(R.id.lovelayoutimageview) as ImageView
        scrollView = findViewById<View>(R.id.scroll_view) as HorizontalScrollView
        stickerPanel = findViewById<View>(R.id.fizzly_sticker_panel) as RelativeLayout
        supportManager = supportFragmentManager
        // The sticker category panel starts hidden. The panel button slides it in and the close
        // button slides it out.
        stickerPanel?.setVisibility(View.GONE)

        // The background photo gets the multi-touch handler. onEdit in a sticker's listener
        // removes it, and scheduleTouchRestore installs a fresh one about two seconds after a
        // sticker action ends.
        backgroundView!!.setOnTouchListener(MultiTouchListener(this))
        // The intent extra "imgframe" indexes TextData.frames, defaulting to 0, so a missing extra
        // shows the first frame. An index past the array's end would throw here.
        frameImageView?.setBackgroundResource(TextData.frames[intent.getIntExtra("imgframe", 0)])
        // Each toolbar button gets its own ToolbarClickListener instance. They all share one
        // onClick that dispatches on view identity, so a new button only needs a field, a lookup
        // above and a branch there.
        frameButton?.setOnClickListener(ToolbarClickListener())
        shareButton?.setOnClickListener(ToolbarClickListener())
        wallpaperButton?.setOnClickListener(ToolbarClickListener())
        saveButton?.setOnClickListener(ToolbarClickListener())
        cameraButton?.setOnClickListener(ToolbarClickListener())
        galleryButton?.setOnClickListener(ToolbarClickListener())
        panelButton?.setOnClickListener(ToolbarClickListener())
        closeButton?.setOnClickListener(ToolbarClickListener())
        textColorButton?.setOnClickListener(ToolbarClickListener())
        // This shows whatever bitmap BitmapHolder holds when the screen opens, before any gallery
        // or camera result arrives.
        loadBackgroundImage()
        // Each category button builds its list lazily, at most once per activity instance, then
        // opens a fresh chooser dialog. The second argument is the title shown as "Choose <style>
        // Style".
        emojiButton?.setOnClickListener({ showStickerChooser(buildEmojiList()!!, "Emoji") })
        cakeButton?.setOnClickListener({ showStickerChooser(buildCakeList()!!, "Cake") })
        cartoonButton?.setOnClickListener({ showStickerChooser(buildCartoonList()!!, "Cartoon") })
        comicsButton?.setOnClickListener({ showStickerChooser(buildComicsList()!!, "Comics") })
        faceButton?.setOnClickListener({ showStickerChooser(buildFaceList()!!, "Face") })
        flowerButton?.setOnClickListener({ showStickerChooser(buildFlowerList()!!, "Flower") })
        gogglesButton?.setOnClickListener({ showStickerChooser(buildGogglesList()!!, "Goggles") })
        loveButton?.setOnClickListener({ showStickerChooser(buildLoveList()!!, "Love") })

    }

    /**
     * Builds the content URI the camera app writes into. It returns null when createImageFile
     * returns null or throws, and startCamera then gives up without launching anything.
     */
    fun createCameraImageUri(): Uri? {
        var file: File? = null
        try {
            file = createImageFile()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // FileProvider turns the file path into a content URI under the given authority. Passing a
        // file: URI to another app instead is rejected on newer Android versions.
        return if (file != null)
            FileProvider.getUriForFile(this, "com.waterfall.new.modern.waterfallphotoframes.provider", file)
        else null
    }

    // Reads the cached frame list; an empty cache resets the stored load time so it is fetched again
    private fun loadFrameList(): List<NaiveUser> {
        val type: Type = object : TypeToken<List<NaiveUser>>() {}.type
        // Gson returns null when the stored string is null or empty. The emptiness check below
        // covers that case as well as an empty JSON array such as "[]".
        val list: List<NaiveUser>? =
            Gson().fromJson<List<NaiveUser>>(AppPreferences.getString(this, AppPreferences.framesJsonKey), type)
        if (list == null || list.isEmpty()) {
            AppPreferences.putLong(this, AppPreferences.framesLoadTimeKey, 0L)
            Log.e(ImagesActivity.TAG, "Images Json is empty,So Load Again")
        }
        // Callers always receive a non-null list. The frame chooser's "frames!!" relies on this.
        return list ?: emptyList()
    }

    /**
     * Returns the fixed file IMG.tmp inside the app's save folder on external storage. Every
     * camera capture therefore overwrites the previous temporary image. It returns null, after a
     * toast, when the folder is missing and cannot be created.
     */
    @Throws(IOException::class, NullPointerException::class)
    private fun createImageFile(): File? {
        val folderName = resources.getString(R.string.app_save_folder)
        val dir = File(Environment.getExternalStorageDirectory().toString() + File.separator + folderName)
        // mkdirs runs only when the folder does not exist. A folder that already exists goes
        // straight to the return below.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(folderName, "Oops! Failed create " + folderName + " directory")
            TextData.showToast(this, "sd card not present")
            return null
        }
        return File(dir.path + File.separator + "IMG.tmp")
    }

    /**
     * Opens a new dialog on every call, holding a two-column grid of the given drawable IDs. A tap
     * on an item reaches onStickerSelected, which dismisses stickerDialog, so this field must keep
     * pointing at the dialog just shown.
     */
    private fun showStickerChooser(buildList: ArrayList<Int>, style: String) {
        // Each call replaces stickerDialog, so only the most recently opened chooser can be
        // dismissed through the field.
        stickerDialog = Dialog(this, R.style.PauseDialog)
        stickerDialog?.setContentView(R.layout.stickerdailog)
        // The dialog's ad container is filled through the base class before the dialog is shown.
        bindAdLayoutInDialog(R.id.adaptiveAdContainer, stickerDialog!!)
        // Closing the chooser without picking still advances the shared sticker counter stored in
        // AppPreferences.
        val closeStickerButton = stickerDialog?.findViewById<View>(R.id.close_sticker) as FloatingActionButton
        closeStickerButton.setOnClickListener {
            stickerDialog?.dismiss()
            var count = AppPreferences.getInt(this, AppPreferences.stickerCountKey, 0)
            Log.e(TAG, "Orin Count = " + count)
            // Counts are read before the increment, so the 1st, 5th, 9th, ... closes see 0, 4, 8
            // and satisfy this check. The same counter is also advanced by onStickerSelected and by
            // adding a text sticker.
            if (count % 4 == 0) {
                Log.e(TAG, "ad Condition Satisfied" + count)
            }
            count++
            AppPreferences.putInt(this, AppPreferences.stickerCountKey, count)
        }
        // Both lookups cast to non-null types, so the dialog layout must contain these IDs or the
        // cast throws.
        val stickerList = stickerDialog?.findViewById<View>(R.id.sticker_list) as RecyclerView
        val stickerText = stickerDialog?.findViewById<View>(R.id.sticker_Text) as TextView
        stickerList.setHasFixedSize(true)
        stickerText.text = "Choose " + style + " Style"
        // The adapter receives this activity, and selections come back through onStickerSelected
        // with the chosen drawable ID.
        stickerAdapter = StickerAdapter(this, buildList, style)
        val numberOfColumns = 2
        // The grid manager is kept in a field, but only this freshly built list uses it.
        gridLayoutManager = GridLayoutManager(this, numberOfColumns)
        stickerList.layoutManager = gridLayoutManager
        stickerList.adapter = stickerAdapter
        // The decoration is added to a RecyclerView that was just inflated in this dialog, so
        // spacing is not stacked across repeated openings.
        stickerList.addItemDecoration(
            EqualSpaceItemDecoration(10)
        )
        stickerDialog?.show()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Renders a view into a Bitmap through its drawing cache. Save, share and wallpaper capture
     * the canvas layout with it, and the text dialog captures its TextView to turn text into a
     * sticker.
     */
    protected fun captureView(view: View): Bitmap {
        // The bitmap is taken while the cache is on. The cache is turned off only after the Bitmap
        // has been created from it.
        view.buildDrawingCache()
        view.isDrawingCacheEnabled = true
        val b = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        return b
    }

    /**
     * The URI is stored in TextData.cameraImageUri instead of a local, because onActivityResult
     * reads it back once the camera app returns.
     */
    private fun startCamera() {
        TextData.cameraImageUri = createCameraImageUri()
        val startCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no output file could be prepared, the camera is never launched and no result will
        // arrive.
        if (TextData.cameraImageUri == null) return
        startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, TextData.cameraImageUri)
        startActivityForResult(startCameraIntent, REQUEST_CAPTURE_IMAGE)
    }

    /**
     * Pick requests use REQUEST_PICK_IMAGE (0). onActivityResult uses that code to tell a picked
     * image apart from a camera capture (1).
     */
    private fun openGallery() {
        val startGalleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startGalleryIntent.type = "image/*"
        startActivityForResult(startGalleryIntent, REQUEST_PICK_IMAGE)
    }

    /**
     * Captures the canvas, scales it to the stored screen size and sets it as the system
     * wallpaper. The inner catch handles IOException from setBitmap. The outer catch turns any
     * other exception, such as one from capture or scaling, into the same failure toast.
     */
    private fun applyWallpaper() {
        try {
            canvasLayout = findViewById<View>(R.id.layout_full_path_holder) as FrameLayout
            // createScaledBitmap stretches the canvas to screenWidth by screenHeight with
            // filtering. A 540x720 canvas on a 1080x1920 screen is scaled by 2 horizontally and
            // about 2.67 vertically, so the aspect ratio is not preserved.
            val bitmap = Bitmap.createScaledBitmap(captureView(canvasLayout!!), screenWidth, screenHeight, true)

            // Offset steps of 1 and desired dimensions equal to the screen request a wallpaper
            // that fits a single screen rather than scrolling across home pages.
            val myWallpaperManager = WallpaperManager.getInstance(this)
            myWallpaperManager.setWallpaperOffsetSteps(1f, 1f)
            myWallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight)
            // A second WallpaperManager is taken from the application context. The bitmap is set
            // through it, and the desired size is suggested again after the set.
            val wallpaperManager = WallpaperManager.getInstance(applicationContext)
            try {
                wallpaperManager.setBitmap(bitmap)
                wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight)
                showToast("WallPaper Applied Successfully...")
            } catch (e: IOException) {
                e.printStackTrace()
                showToast("Unable to apply WallPaper,Try Again...")
            }

        } catch (e: Exception) {
            showToast("Unable to apply WallPaper,Try Again...")
        }

    }

    /**
     * Captures the canvas, writes it as a full-quality JPEG to temp.jpg at the root of external
     * storage, and sends it through a chooser. Each share overwrites the same temp.jpg. A write
     * failure shows a toast and stops before any intent is sent.
     */
    fun shareImage() {
        canvasLayout = findViewById<View>(R.id.layout_full_path_holder) as FrameLayout
        val capturedImage = captureView(canvasLayout!!)
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"

        val bytes = ByteArrayOutputStream()
        // The whole JPEG is built in memory first and then written in one call. A large canvas
        // therefore holds both the bitmap and its encoded bytes at the same time.
        capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val f = File(Environment.getExternalStorageDirectory().toString() + File.separator + "temp.jpg")
        try {
            // createNewFile returns false, without throwing, when temp.jpg already exists. The
            // stream below then overwrites it.
            f.createNewFile()
            FileOutputStream(f).use { fo -> fo.write(bytes.toByteArray()) }
        } catch (e: IOException) {
            e.printStackTrace()
            showToast("Unable to share Image,Try Again...")
            return
        }

        // The image goes out as a content URI from the same FileProvider authority the camera path
        // uses. The provider's configured paths must therefore cover the storage root.
        share.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(this, "com.waterfall.new.modern.waterfallphotoframes.provider", f)
        )

        share.putExtra(Intent.EXTRA_TEXT, shareUrl)
        startActivity(Intent.createChooser(share, "Share Image"))
    }

    /**
     * Confirmation before applyWallpaper. The dialog is kept in wallpaperDialog so the button
     * handlers can dismiss it.
     */
    fun showWallpaperDialog() {
        val builder = AlertDialog.Builder(this)
        // With cancelable false, back presses and outside taps do nothing, so only Yes or No
        // closes the dialog.
        builder.setCancelable(false)
        builder.setMessage("Do you want to Set this photo frame as Wallpaper?")
        builder.setTitle("Choose an operation")
        builder.setPositiveButton("Yes") { dialogInterface, i ->
            applyWallpaper()
            wallpaperDialog?.dismiss()
        }
        builder.setNegativeButton("No") { dialogInterface, i -> wallpaperDialog?.dismiss() }
        wallpaperDialog = builder.create()
        wallpaperDialog?.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Pushes BitmapHolder's current bitmap into the background view. Any exception is only
     * printed, which leaves the previous image in place.
     */
    private fun loadBackgroundImage() {
        try {
            val bitmap = BitmapHolder.getBitmap()
            backgroundView!!.setImageBitmap(bitmap)
            // Rotation is reset to 0 so that a newly loaded photo does not inherit the rotation of
            // the previous one.
            backgroundView!!.rotation = 0f
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only RESULT_OK results are handled. A cancelled pick or capture leaves the background
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                try {
                    // A gallery result carries its URI in data.data. A null intent is passed on as
                    // a null URI, and a load failure is only printed.
                    val bitmap = BitmapLoader.load(this, if (data != null) data.data else null)
                    BitmapHolder.setBitmap(bitmap)
                    loadBackgroundImage()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                // A camera result has no useful intent data. The image is read back from the URI
                // that startCamera stored in TextData.cameraImageUri.
                var bitmap: Bitmap? = null
                try {
                    bitmap = BitmapLoader.load(this, TextData.cameraImageUri)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return
                } catch (e: IOException) {
                    e.printStackTrace()
                    return
                }

                // This is reached only when loading did not throw. Either catch above returns
                // before BitmapHolder is replaced.
                BitmapHolder.setBitmap(bitmap)
                loadBackgroundImage()
            }
        }
    }

    /**
     * Counts completed saves for this activity instance, starting at 0, so the ad below is shown
     * on the first save only.
     */
    private var saveCount = 0
    /**
     * Reports the outcome of the save branch of ToolbarClickListener. It reads fileName, which
     * that branch sets to the new file's name on success and to null on any exception.
     */
    override fun onSaveComplete() {
        if (saveCount == 0) {
            startAppAd.showAd()
        }
        saveCount++
        // A failed write leaves fileName null.
        showToast(if (fileName == null) "Unable to save Image,Try Again..."
            else "Image is Saved in  " + resources.getString(R.string.app_save_folder))
    }

    /**
     * Chains permission requests. Once CAMERA is granted and read-storage access is still missing,
     * read-storage is requested next. The camera is not started here; the camera branch starts it
     * on a later tap once both permissions are held.
     */
    override fun onPermissionGranted(requestCode: Int, permission: String) {
        if (permission.startsWith(android.Manifest.permission.CAMERA)
            && !TextData.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            requestPermission(BaseActivity.permissionRequestCode, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Takes the current sticker out of edit mode. Save and share call it before capturing, and the
     * delayed restore calls it as well.
     */
    private fun hideControls() {
        Log.e(TAG, "removeControls() Called")
        if (currentStickerView != null) {
            currentStickerView?.setInEdit(false)
        } else
            Log.e(TAG, "removeControls() mCurrentView not null")
    }

    /**
     * Keeps at most one sticker in edit mode. The previous one is switched off before the new one
     * becomes current.
     */
    private fun setActiveSticker(view: StickerView) {
        if (currentStickerView != null) {
            currentStickerView?.setInEdit(false)
        }
        currentStickerView = view
        view.setInEdit(true)
    }

    /**
     * Receives SimpleDialog results. Only a positive click on the dialog tagged "COLOR_DIALOG" is
     * handled; the chosen color is forwarded to the open TextInputDialog.
     */
    @SuppressLint("SupportAnnotationUsage")
    override fun onResult(dialogTag: String, requestCode: Int, extras: Bundle): Boolean {
        // Returning true marks the result as consumed. Every other tag or button returns false.
        if (dialogTag == "COLOR_DIALOG" && requestCode == Dialog.BUTTON_POSITIVE) {
            val color = extras.getInt("SimpleColorDialogcolor")
            colorDialog?.setTextColor(color)
            return true
        }
        return false
    }

    override fun onDialogDismissed(i: Int) {

    }

    /**
     * Adds a sticker made from a bitmap, used for captured text. It registers the same operations
     * listener as addImageSticker, then adds the view to the canvas and to stickerViews and makes
     * it the active sticker.
     */
    private fun addBitmapSticker(addBitmap: Bitmap) {
        val sticker = StickerView(this)
        sticker.setImageBitmap(addBitmap)
        // The listener captures this particular sticker, so onDeleteClick always removes the view
        // it was created for.
        sticker.setOperationListener(object : StickerView.OperationListener {
            // Each finished gesture on a sticker asks for the background touch handler back.
            // scheduleTouchRestore coalesces these calls into one delayed restore.
            override fun onActionEnd() {
                scheduleTouchRestore()
            }

            // The sticker is removed from both the list and the layout, keeping them in step. If
            // it is still currentStickerView, that field keeps its reference.
            override fun onDeleteClick() {
                stickerViews?.remove(sticker)
                canvasLayout?.removeView(sticker)
            }

            // While a sticker is being edited, the background stops receiving multi-touch. The
            // sticker is then the only thing moved by gestures until scheduleTouchRestore
            // reinstates the listener.
            override fun onEdit(stickerView: StickerView) {
                backgroundView!!.setOnTouchListener(null)
                currentStickerView?.setInEdit(false)
                currentStickerView = stickerView
                currentStickerView?.setInEdit(true)
            }

            // This reorders stickerViews and the children of canvasLayout alike. For example, [a,
            // b, c] with onTop(a) becomes [b, c, a].
            override fun onTop(stickerView: StickerView) {
                // indexOf returns -1 for a view not in the list. For a list of size 3, the early
                // return happens only at index 2.
                val currentIndex = stickerViews?.indexOf(stickerView)
                // nothing to do if the view is already last in the list
                if (currentIndex == stickerViews?.size?.minus(1)) {
                    return
                }
                // move the view to the end of the list
                val movedView = stickerViews?.removeAt(currentIndex!!) as StickerView
                // Adding at index size appends the view, so the list's last element is always the
                // top-most sticker.
                stickerViews?.add(stickerViews!!.size, movedView)
                movedView.bringToFront()
            }
        })

        // Each sticker fills the whole canvas, so its own drawing and touch handling decide where
        // the image appears.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // The layout is updated before the list, and only then is the sticker made active.
        canvasLayout?.addView(sticker, params)
        stickerViews?.add(sticker)
        setActiveSticker(sticker)
    }

    /**
     * Same as addBitmapSticker, except the sticker's image comes from a drawable resource ID
     * chosen in the sticker grid.
     */
    private fun addImageSticker(resId: Int) {
        val sticker = StickerView(this)
        sticker.setImageResource(resId)
        // This listener repeats addBitmapSticker's, so a change to sticker behavior has to be made
        // in both places.
        sticker.setOperationListener(object : StickerView.OperationListener {
            override fun onActionEnd() {
                scheduleTouchRestore()
            }

            override fun onDeleteClick() {
                stickerViews?.remove(sticker)
                canvasLayout?.removeView(sticker)
            }

            override fun onEdit(stickerView: StickerView) {
                backgroundView!!.setOnTouchListener(null)
                currentStickerView?.setInEdit(false)
                currentStickerView = stickerView
                currentStickerView?.setInEdit(true)
            }

            override fun onTop(stickerView: StickerView) {
                val currentIndex = stickerViews?.indexOf(stickerView)
                // nothing to do if the view is already last in the list
                if (currentIndex == stickerViews?.size?.minus(1)) {
                    return
                }
                // move the view to the end of the list
                val movedView = stickerViews?.removeAt(currentIndex!!) as StickerView
                stickerViews?.add(stickerViews!!.size, movedView)
                movedView.bringToFront()
            }
        })

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        canvasLayout?.addView(sticker, params)
        stickerViews?.add(sticker)
        setActiveSticker(sticker)
    }

    /**
     * Non-null only while a restore is pending. The runnable clears it when it runs, which allows
     * the next restore to be scheduled.
     */
    private var handler: Handler? = null
    /**
     * Restores the background's multi-touch handler and leaves edit mode 2000 ms after a sticker
     * action ends. A call made while a restore is pending is only logged. If actions end at 0 ms
     * and 1500 ms, the restore runs at 2000 ms, not at 3500 ms.
     */
    private fun scheduleTouchRestore() {
        Log.e(TAG, "workAfterSomeTime Called")
        // Only the first call in a window creates the Handler and posts. Later calls fall through
        // to the log below.
        if (handler == null) {
            handler = Handler()
            // Handler() binds to the calling thread's looper. Sticker callbacks run on the UI
            // thread, so this runnable runs there too.
            handler?.postDelayed({
                backgroundView!!.setOnTouchListener(MultiTouchListener(this))
                hideControls()
                handler = null
            }, 2000)
        } else
            Log.e(TAG, "Handler is Running")
    }

    /**
     * Builds the emoji list (90 drawable IDs) on first use and caches it in emojiStickers. Later
     * calls return the same list object, so the function never returns null and the "!!" in
     * onCreate holds.
     */
    private fun buildEmojiList(): ArrayList<Int>? {
        if (emojiStickers == null) {
            emojiStickers = ArrayList()
            emojiStickers?.add(R.drawable.emoji1)
            emojiStickers?.add(R.drawable.emoji2)
            emojiStickers?.add(R.drawable.emoji3)
            emojiStickers?.add(R.drawable.emoji4)
            emojiStickers?.add(R.drawable.emoji5)
            emojiStickers?.add(R.drawable.emoji6)
            emojiStickers?.add(R.drawable.emoji7)
            emojiStickers?.add(R.drawable.emoji8)
            emojiStickers?.add(R.drawable.emoji9)
            emojiStickers?.add(R.drawable.emoji10)
            emojiStickers?.add(R.drawable.emoji11)
            emojiStickers?.add(R.drawable.emoji12)
            emojiStickers?.add(R.drawable.emoji13)
            emojiStickers?.add(R.drawable.emoji14)
            emojiStickers?.add(R.drawable.emoji15)
            emojiStickers?.add(R.drawable.emoji16)
            emojiStickers?.add(R.drawable.emoji17)
            emojiStickers?.add(R.drawable.emoji18)
            emojiStickers?.add(R.drawable.emoji19)
            emojiStickers?.add(R.drawable.emoji20)
            emojiStickers?.add(R.drawable.emoji21)
            emojiStickers?.add(R.drawable.emoji22)
            emojiStickers?.add(R.drawable.emoji23)
            emojiStickers?.add(R.drawable.emoji24)
            emojiStickers?.add(R.drawable.emoji25)
            emojiStickers?.add(R.drawable.emoji26)
            emojiStickers?.add(R.drawable.emoji27)
            emojiStickers?.add(R.drawable.emoji28)
            emojiStickers?.add(R.drawable.emoji29)
            emojiStickers?.add(R.drawable.emoji30)
            emojiStickers?.add(R.drawable.emoji31)
            emojiStickers?.add(R.drawable.emoji32)
            emojiStickers?.add(R.drawable.emoji33)
            emojiStickers?.add(R.drawable.emoji34)
            emojiStickers?.add(R.drawable.emoji35)
            emojiStickers?.add(R.drawable.emoji36)
            emojiStickers?.add(R.drawable.emoji37)
            emojiStickers?.add(R.drawable.emoji38)
            emojiStickers?.add(R.drawable.emoji39)
            emojiStickers?.add(R.drawable.emoji40)
            emojiStickers?.add(R.drawable.emoji41)
            emojiStickers?.add(R.drawable.emoji42)
            emojiStickers?.add(R.drawable.emoji43)
            emojiStickers?.add(R.drawable.emoji44)
            emojiStickers?.add(R.drawable.emoji45)
            emojiStickers?.add(R.drawable.emoji46)
            emojiStickers?.add(R.drawable.emoji47)
            emojiStickers?.add(R.drawable.emoji48)
            emojiStickers?.add(R.drawable.emoji49)
            emojiStickers?.add(R.drawable.emoji50)
            emojiStickers?.add(R.drawable.emoji51)
            emojiStickers?.add(R.drawable.emoji52)
            emojiStickers?.add(R.drawable.emoji53)
            emojiStickers?.add(R.drawable.emoji54)
            emojiStickers?.add(R.drawable.emoji55)
            emojiStickers?.add(R.drawable.emoji56)
            emojiStickers?.add(R.drawable.emoji57)
            emojiStickers?.add(R.drawable.emoji58)
            emojiStickers?.add(R.drawable.emoji59)
            emojiStickers?.add(R.drawable.emoji60)
            emojiStickers?.add(R.drawable.emoji61)
            emojiStickers?.add(R.drawable.emoji62)
            emojiStickers?.add(R.drawable.emoji63)
            emojiStickers?.add(R.drawable.emoji64)
            emojiStickers?.add(R.drawable.emoji65)
            emojiStickers?.add(R.drawable.emoji66)
            emojiStickers?.add(R.drawable.emoji67)
            emojiStickers?.add(R.drawable.emoji68)
            emojiStickers?.add(R.drawable.emoji69)
            emojiStickers?.add(R.drawable.emoji70)
            emojiStickers?.add(R.drawable.emoji71)
            emojiStickers?.add(R.drawable.emoji72)
            emojiStickers?.add(R.drawable.emoji73)
            emojiStickers?.add(R.drawable.emoji74)
            emojiStickers?.add(R.drawable.emoji75)
            emojiStickers?.add(R.drawable.emoji76)
            emojiStickers?.add(R.drawable.emoji77)
            emojiStickers?.add(R.drawable.emoji78)
            emojiStickers?.add(R.drawable.emoji79)
            emojiStickers?.add(R.drawable.emoji80)
            emojiStickers?.add(R.drawable.emoji81)
            emojiStickers?.add(R.drawable.emoji82)
            emojiStickers?.add(R.drawable.emoji83)
            emojiStickers?.add(R.drawable.emoji84)
            emojiStickers?.add(R.drawable.emoji85)
            emojiStickers?.add(R.drawable.emoji86)
            emojiStickers?.add(R.drawable.emoji87)
            emojiStickers?.add(R.drawable.emoji88)
            emojiStickers?.add(R.drawable.emoji89)
            emojiStickers?.add(R.drawable.emoji90)
        }
        return emojiStickers
    }

    /**
     * Face sticker list, built once and cached. It holds 60 IDs in the order shown, which is the
     * order passed to StickerAdapter.
     */
    private fun buildFaceList(): ArrayList<Int>? {
        if (faceStickers == null) {
            faceStickers = ArrayList()
            faceStickers?.add(R.drawable.face1)
            faceStickers?.add(R.drawable.face2)
            faceStickers?.add(R.drawable.face3)
            faceStickers?.add(R.drawable.face4)
            faceStickers?.add(R.drawable.face5)
            faceStickers?.add(R.drawable.face6)
            faceStickers?.add(R.drawable.face7)
            faceStickers?.add(R.drawable.face8)
            faceStickers?.add(R.drawable.face9)
            faceStickers?.add(R.drawable.face10)
            faceStickers?.add(R.drawable.face11)
            faceStickers?.add(R.drawable.face12)
            faceStickers?.add(R.drawable.face13)
            faceStickers?.add(R.drawable.face14)
            faceStickers?.add(R.drawable.face15)
            faceStickers?.add(R.drawable.face16)
            faceStickers?.add(R.drawable.face17)
            faceStickers?.add(R.drawable.face18)
            faceStickers?.add(R.drawable.face19)
            faceStickers?.add(R.drawable.face20)
            faceStickers?.add(R.drawable.face21)
            faceStickers?.add(R.drawable.face22)
            faceStickers?.add(R.drawable.face24)
            faceStickers?.add(R.drawable.face25)
            faceStickers?.add(R.drawable.face26)
            faceStickers?.add(R.drawable.face28)
            faceStickers?.add(R.drawable.face29)
            faceStickers?.add(R.drawable.face30)
            faceStickers?.add(R.drawable.face31)
            faceStickers?.add(R.drawable.face32)
            faceStickers?.add(R.drawable.face33)
            faceStickers?.add(R.drawable.face34)
            faceStickers?.add(R.drawable.face35)
            faceStickers?.add(R.drawable.face36)
            faceStickers?.add(R.drawable.face37)
            faceStickers?.add(R.drawable.face38)
            faceStickers?.add(R.drawable.face39)
            faceStickers?.add(R.drawable.face40)
            faceStickers?.add(R.drawable.face41)
            faceStickers?.add(R.drawable.face42)
            faceStickers?.add(R.drawable.face43)
            faceStickers?.add(R.drawable.face44)
            faceStickers?.add(R.drawable.face45)
            faceStickers?.add(R.drawable.face46)
            faceStickers?.add(R.drawable.face47)
            faceStickers?.add(R.drawable.face48)
            faceStickers?.add(R.drawable.face49)
            faceStickers?.add(R.drawable.face50)
            faceStickers?.add(R.drawable.face51)
            faceStickers?.add(R.drawable.face52)
            faceStickers?.add(R.drawable.face53)
            faceStickers?.add(R.drawable.face54)
            faceStickers?.add(R.drawable.face55)
            faceStickers?.add(R.drawable.face56)
            faceStickers?.add(R.drawable.face57)
            faceStickers?.add(R.drawable.face58)
            faceStickers?.add(R.drawable.face59)
            faceStickers?.add(R.drawable.face60)
            faceStickers?.add(R.drawable.face61)
            faceStickers?.add(R.drawable.face62)
        }
        return faceStickers
    }

    /**
     * Flower sticker list, built once and cached. It holds 34 IDs in the order listed.
     */
    private fun buildFlowerList(): ArrayList<Int>? {
        if (flowerStickers == null) {
            flowerStickers = ArrayList()
            flowerStickers?.add(R.drawable.flower1)
            flowerStickers?.add(R.drawable.flower2)
            flowerStickers?.add(R.drawable.flower3)
            flowerStickers?.add(R.drawable.flower4)
            flowerStickers?.add(R.drawable.flower5)
            flowerStickers?.add(R.drawable.flower6)
            flowerStickers?.add(R.drawable.flower7)
            flowerStickers?.add(R.drawable.flower8)
            flowerStickers?.add(R.drawable.flower9)
            flowerStickers?.add(R.drawable.flower10)
            flowerStickers?.add(R.drawable.flower11)
            flowerStickers?.add(R.drawable.flower12)
            flowerStickers?.add(R.drawable.flower13)
            flowerStickers?.add(R.drawable.flower15)
            flowerStickers?.add(R.drawable.flower16)
            flowerStickers?.add(R.drawable.flower17)
            flowerStickers?.add(R.drawable.flower18)
            flowerStickers?.add(R.drawable.flower19)
            flowerStickers?.add(R.drawable.flower20)
            flowerStickers?.add(R.drawable.flower21)
            flowerStickers?.add(R.drawable.flower22)
            flowerStickers?.add(R.drawable.flower23)
            flowerStickers?.add(R.drawable.flower24)
            flowerStickers?.add(R.drawable.flower25)
            flowerStickers?.add(R.drawable.flower26)
            flowerStickers?.add(R.drawable.flower27)
            flowerStickers?.add(R.drawable.flower28)
            flowerStickers?.add(R.drawable.flower29)
            flowerStickers?.add(R.drawable.flower30)
            flowerStickers?.add(R.drawable.flower31)
            flowerStickers?.add(R.drawable.flower32)
            flowerStickers?.add(R.drawable.flower33)
            flowerStickers?.add(R.drawable.flower34)
            flowerStickers?.add(R.drawable.flower35)
        }
        return flowerStickers
    }

    /**
     * Goggles sticker list built from the glass drawables, built once and cached. It holds 38 IDs
     * in the order listed.
     */
    private fun buildGogglesList(): ArrayList<Int>? {
        if (gogglesStickers == null) {
            gogglesStickers = ArrayList()
            gogglesStickers?.add(R.drawable.glass1)
            gogglesStickers?.add(R.drawable.glass2)
            gogglesStickers?.add(R.drawable.glass3)
            gogglesStickers?.add(R.drawable.glass4)
            gogglesStickers?.add(R.drawable.glass5)
            gogglesStickers?.add(R.drawable.glass6)
            gogglesStickers?.add(R.drawable.glass7)
            gogglesStickers?.add(R.drawable.glass8)
            gogglesStickers?.add(R.drawable.glass9)
            gogglesStickers?.add(R.drawable.glass10)
            gogglesStickers?.add(R.drawable.glass11)
            gogglesStickers?.add(R.drawable.glass12)
            gogglesStickers?.add(R.drawable.glass13)
            gogglesStickers?.add(R.drawable.glass14)
            gogglesStickers?.add(R.drawable.glass15)
            gogglesStickers?.add(R.drawable.glass16)
            gogglesStickers?.add(R.drawable.glass17)
            gogglesStickers?.add(R.drawable.glass18)
            gogglesStickers?.add(R.drawable.glass19)
            gogglesStickers?.add(R.drawable.glass20)
            gogglesStickers?.add(R.drawable.glass21)
            gogglesStickers?.add(R.drawable.glass22)
            gogglesStickers?.add(R.drawable.glass23)
            gogglesStickers?.add(R.drawable.glass24)
            gogglesStickers?.add(R.drawable.glass26)
            gogglesStickers?.add(R.drawable.glass27)
            gogglesStickers?.add(R.drawable.glass28)
            gogglesStickers?.add(R.drawable.glass29)
            gogglesStickers?.add(R.drawable.glass30)
            gogglesStickers?.add(R.drawable.glass31)
            gogglesStickers?.add(R.drawable.glass32)
            gogglesStickers?.add(R.drawable.glass33)
            gogglesStickers?.add(R.drawable.glass34)
            gogglesStickers?.add(R.drawable.glass35)
            gogglesStickers?.add(R.drawable.glass36)
            gogglesStickers?.add(R.drawable.glass37)
            gogglesStickers?.add(R.drawable.glass38)
            gogglesStickers?.add(R.drawable.glass39)
        }
        return gogglesStickers
    }

    /**
     * Love sticker list, built once and cached. It holds 70 IDs in the order listed.
     */
    private fun buildLoveList(): ArrayList<Int>? {
        if (loveStickers == null) {
            loveStickers = ArrayList()
            loveStickers?.add(R.drawable.love1)
            loveStickers?.add(R.drawable.love2)
            loveStickers?.add(R.drawable.love3)
            loveStickers?.add(R.drawable.love4)
            loveStickers?.add(R.drawable.love5)
            loveStickers?.add(R.drawable.love6)
            loveStickers?.add(R.drawable.love7)
            loveStickers?.add(R.drawable.love8)
            loveStickers?.add(R.drawable.love9)
            loveStickers?.add(R.drawable.love10)
            loveStickers?.add(R.drawable.love11)
            loveStickers?.add(R.drawable.love12)
            loveStickers?.add(R.drawable.love13)
            loveStickers?.add(R.drawable.love14)
            loveStickers?.add(R.drawable.love15)
            loveStickers?.add(R.drawable.love16)
            loveStickers?.add(R.drawable.love17)
            loveStickers?.add(R.drawable.love18)
            loveStickers?.add(R.drawable.love19)
            loveStickers?.add(R.drawable.love20)
            loveStickers?.add(R.drawable.love21)
            loveStickers?.add(R.drawable.love22)
            loveStickers?.add(R.drawable.love23)
            loveStickers?.add(R.drawable.love24)
            loveStickers?.add(R.drawable.love25)
            loveStickers?.add(R.drawable.love26)
            loveStickers?.add(R.drawable.love27)
            loveStickers?.add(R.drawable.love28)
            loveStickers?.add(R.drawable.love29)
            loveStickers?.add(R.drawable.love30)
            loveStickers?.add(R.drawable.love31)
            loveStickers?.add(R.drawable.love32)
            loveStickers?.add(R.drawable.love33)
            loveStickers?.add(R.drawable.love34)
            loveStickers?.add(R.drawable.love35)
            loveStickers?.add(R.drawable.love36)
            loveStickers?.add(R.drawable.love37)
            loveStickers?.add(R.drawable.love38)
            loveStickers?.add(R.drawable.love39)
            loveStickers?.add(R.drawable.love40)
            loveStickers?.add(R.drawable.love41)
            loveStickers?.add(R.drawable.love42)
            loveStickers?.add(R.drawable.love43)
            loveStickers?.add(R.drawable.love44)
            loveStickers?.add(R.drawable.love45)
            loveStickers?.add(R.drawable.love46)
            loveStickers?.add(R.drawable.love47)
            loveStickers?.add(R.drawable.love48)
            loveStickers?.add(R.drawable.love49)
            loveStickers?.add(R.drawable.love50)
            loveStickers?.add(R.drawable.love51)
            loveStickers?.add(R.drawable.love52)
            loveStickers?.add(R.drawable.love53)
            loveStickers?.add(R.drawable.love54)
            loveStickers?.add(R.drawable.love55)
            loveStickers?.add(R.drawable.love56)
            loveStickers?.add(R.drawable.love57)
            loveStickers?.add(R.drawable.love58)
            loveStickers?.add(R.drawable.love59)
            loveStickers?.add(R.drawable.love60)
            loveStickers?.add(R.drawable.love61)
            loveStickers?.add(R.drawable.love62)
            loveStickers?.add(R.drawable.love63)
            loveStickers?.add(R.drawable.love64)
            loveStickers?.add(R.drawable.love65)
            loveStickers?.add(R.drawable.love66)
            loveStickers?.add(R.drawable.love67)
            loveStickers?.add(R.drawable.love68)
            loveStickers?.add(R.drawable.love69)
            loveStickers?.add(R.drawable.love70)
        }
        return loveStickers
    }

    /**
     * Cake sticker list, built once and cached. It holds 20 IDs: bcak1 first, then cake2 through
     * cake20.
     */
    private fun buildCakeList(): ArrayList<Int>? {
        if (cakeStickers == null) {
            cakeStickers = ArrayList()
            cakeStickers?.add(R.drawable.bcak1)
            cakeStickers?.add(R.drawable.cake2)
            cakeStickers?.add(R.drawable.cake3)
            cakeStickers?.add(R.drawable.cake4)
            cakeStickers?.add(R.drawable.cake5)
            cakeStickers?.add(R.drawable.cake6)
            cakeStickers?.add(R.drawable.cake7)
            cakeStickers?.add(R.drawable.cake8)
            cakeStickers?.add(R.drawable.cake9)
            cakeStickers?.add(R.drawable.cake10)
            cakeStickers?.add(R.drawable.cake11)
            cakeStickers?.add(R.drawable.cake12)
            cakeStickers?.add(R.drawable.cake13)
            cakeStickers?.add(R.drawable.cake14)
            cakeStickers?.add(R.drawable.cake15)
            cakeStickers?.add(R.drawable.cake16)
            cakeStickers?.add(R.drawable.cake17)
            cakeStickers?.add(R.drawable.cake18)
            cakeStickers?.add(R.drawable.cake19)
            cakeStickers?.add(R.drawable.cake20)
        }
        return cakeStickers
    }

    /**
     * Cartoon sticker list, built once and cached. It holds 38 IDs in the order listed.
     */
    private fun buildCartoonList(): ArrayList<Int>? {
        if (cartoonStickers == null) {
            cartoonStickers = ArrayList()
            cartoonStickers?.add(R.drawable.cartoon1)
            cartoonStickers?.add(R.drawable.cartoon2)
            cartoonStickers?.add(R.drawable.cartoon3)
            cartoonStickers?.add(R.drawable.cartoon4)
            cartoonStickers?.add(R.drawable.cartoon5)
            cartoonStickers?.add(R.drawable.cartoon6)
            cartoonStickers?.add(R.drawable.cartoon7)
            cartoonStickers?.add(R.drawable.cartoon8)
            cartoonStickers?.add(R.drawable.cartoon9)
            cartoonStickers?.add(R.drawable.cartoon10)
            cartoonStickers?.add(R.drawable.cartoon11)
            cartoonStickers?.add(R.drawable.cartoon12)
            cartoonStickers?.add(R.drawable.cartoon13)
            cartoonStickers?.add(R.drawable.cartoon14)
            cartoonStickers?.add(R.drawable.cartoon15)
            cartoonStickers?.add(R.drawable.cartoon16)
            cartoonStickers?.add(R.drawable.cartoon17)
            cartoonStickers?.add(R.drawable.cartoon18)
            cartoonStickers?.add(R.drawable.cartoon19)
            cartoonStickers?.add(R.drawable.cartoon20)
            cartoonStickers?.add(R.drawable.cartoon23)
            cartoonStickers?.add(R.drawable.cartoon24)
            cartoonStickers?.add(R.drawable.cartoon25)
            cartoonStickers?.add(R.drawable.cartoon26)
            cartoonStickers?.add(R.drawable.cartoon27)
            cartoonStickers?.add(R.drawable.cartoon28)
            cartoonStickers?.add(R.drawable.cartoon29)
            cartoonStickers?.add(R.drawable.cartoon30)
            cartoonStickers?.add(R.drawable.cartoon31)
            cartoonStickers?.add(R.drawable.cartoon32)
            cartoonStickers?.add(R.drawable.cartoon33)
            cartoonStickers?.add(R.drawable.cartoon34)
            cartoonStickers?.add(R.drawable.cartoon35)
            cartoonStickers?.add(R.drawable.cartoon36)
            cartoonStickers?.add(R.drawable.cartoon37)
            cartoonStickers?.add(R.drawable.cartoon38)
            cartoonStickers?.add(R.drawable.cartoon39)
            cartoonStickers?.add(R.drawable.cartoon40)
        }
        return cartoonStickers
    }

    /**
     * Comics sticker list, built once and cached. It holds 29 IDs in the order listed.
     */
    private fun buildComicsList(): ArrayList<Int>? {
        if (comicsStickers == null) {
            comicsStickers = ArrayList()
            comicsStickers?.add(R.drawable.comics1)
            comicsStickers?.add(R.drawable.comics2)
            comicsStickers?.add(R.drawable.comics3)
            comicsStickers?.add(R.drawable.comics4)
            comicsStickers?.add(R.drawable.comics5)
            comicsStickers?.add(R.drawable.comics6)
            comicsStickers?.add(R.drawable.comics7)
            comicsStickers?.add(R.drawable.comics8)
            comicsStickers?.add(R.drawable.comics9)
            comicsStickers?.add(R.drawable.comics10)
            comicsStickers?.add(R.drawable.comics11)
            comicsStickers?.add(R.drawable.comics12)
            comicsStickers?.add(R.drawable.comics13)
            comicsStickers?.add(R.drawable.comics14)
            comicsStickers?.add(R.drawable.comics15)
            comicsStickers?.add(R.drawable.comics16)
            comicsStickers?.add(R.drawable.comics17)
            comicsStickers?.add(R.drawable.comics18)
            comicsStickers?.add(R.drawable.comics19)
            comicsStickers?.add(R.drawable.comics20)
            comicsStickers?.add(R.drawable.comics21)
            comicsStickers?.add(R.drawable.comics22)
            comicsStickers?.add(R.drawable.comics24)
            comicsStickers?.add(R.drawable.comics25)
            comicsStickers?.add(R.drawable.comics26)
            comicsStickers?.add(R.drawable.comics27)
            comicsStickers?.add(R.drawable.comics28)
            comicsStickers?.add(R.drawable.comics29)
            comicsStickers?.add(R.drawable.comics30)
        }
        return comicsStickers
    }

    /**
     * A frame whose visibility is false prompts for unlocking instead of being applied. position
     * indexes TextData.frames, so the adapter order must match that array.
     */
    override fun onFrameSelected(clickedPlace: NaiveUser, position: Int) {
        // A locked frame leaves the chooser open and asks first. An unlocked one closes the
        // chooser and takes effect immediately.
        if (!clickedPlace.visibility) {
            showUnlockDialog(clickedPlace)
        } else {
            frameChooserDialog?.dismiss()
            frameImageView?.setBackgroundResource(TextData.frames[position])
        }
    }

    /**
     * Okay closes both the frame chooser and this dialog, then records the user in selectedUser.
     * The frame itself is not applied here.
     */
    private fun showUnlockDialog(user: NaiveUser) {
        // The dialog variable is declared before the builder so the button lambdas can capture it.
        // It is assigned by create() below, before any button can be pressed.
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(resources.getString(R.string.unalok_txt))
        builder.setTitle("Unlock Frame?")
        // The Okay handler closes both dialogs and stores the user. Cancel closes only this dialog
        // and leaves the chooser open.
        builder.setPositiveButton("Okay") { dialogInterface, i ->
            frameChooserDialog?.dismiss()
            dialog?.dismiss()
            selectedUser = user
        }
        builder.setNegativeButton("Cancel") { dialogInterface, i -> dialog?.dismiss() }
        // create() must run before show(), and its result fills the variable the lambdas captured.
        dialog = builder.create()
        dialog?.show()
    }

    /**
     * Called by the sticker grid. The dialog is dismissed first, then the chosen drawable becomes
     * an active image sticker, and the shared counter in AppPreferences is advanced exactly as the
     * chooser's close button does.
     */
    override fun onStickerSelected(resId: Int) {
        stickerDialog?.dismiss()
        addImageSticker(resId)
        // The counter persists in preferences across screens and launches, so the modulo test
        // depends on the total history and not only on this session.
        var count = AppPreferences.getInt(this, AppPreferences.stickerCountKey, 0)
        Log.e(TAG, "Orin Count = " + count)
        if (count % 4 == 0) {
            Log.e(TAG, "ad Condition Satisfied" + count)
        }
        count++
        AppPreferences.putInt(this, AppPreferences.stickerCountKey, count)
    }

    /**
     * The ad object is forwarded lifecycle events together with the activity.
     */
    override fun onResume() {
        super.onResume()
        startAppAd.onResume()
    }

    /**
     * Mirrors onResume so the ad is paused while the activity is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        startAppAd.onPause()
    }

    /**
     * The frame list last read by loadFrameList. The chooser's adapter receives a mutable copy of
     * it on each opening.
     */
    private var frames: List<NaiveUser>? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    /**
     * The canvas that captureView renders. Stickers are added to it as children, and several
     * branches look it up again by ID before capturing.
     */
    var canvasLayout: FrameLayout? = null
    var frameImageView: ImageView? = null
    var galleryButton: ImageView? = null
    var cameraButton: ImageView? = null
    var shareButton: ImageView? = null
    var frameButton: ImageView? = null
    var wallpaperButton: ImageView? = null
    var saveButton: ImageView? = null
    var stickerPanel: RelativeLayout? = null
    var panelButton: ImageView? = null
    var textColorButton: ImageView? = null
    /**
     * The background photo view. Its touch listener is swapped between a MultiTouchListener and
     * null as stickers enter and leave edit mode.
     */
    private var backgroundView: ImageView? = null
    private var cakeButton: ImageView? = null
    private var cartoonButton: ImageView? = null
    private var comicsButton: ImageView? = null
    private var emojiButton: ImageView? = null
    private var faceButton: ImageView? = null
    private var flowerButton: ImageView? = null
    private var gogglesButton: ImageView? = null
    private var loveButton: ImageView? = null
    var closeButton: ImageView? = null
    /**
     * The most recently opened sticker chooser. It is replaced on each category tap and dismissed
     * by its close button or by onStickerSelected.
     */
    private var stickerDialog: Dialog? = null
    private var stickerAdapter: StickerAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var scrollView: HorizontalScrollView? = null
    /**
     * The result of the last save: a generated "<millis>.jpg" name on success, or null after a
     * failure or before any save. onSaveComplete chooses its toast from it.
     */
    var fileName: String? = null
    /**
     * These eight category caches start null and are filled by the matching build function on the
     * first tap.
     */
    private var emojiStickers: ArrayList<Int>? = null
    private var cakeStickers: ArrayList<Int>? = null
    private var cartoonStickers: ArrayList<Int>? = null
    private var comicsStickers: ArrayList<Int>? = null
    private var faceStickers: ArrayList<Int>? = null
    private var flowerStickers: ArrayList<Int>? = null
    private var gogglesStickers: ArrayList<Int>? = null
    private var loveStickers: ArrayList<Int>? = null
    /**
     * Sticker views in stacking order, with the last entry on top. Additions append, onTop moves a
     * view to the end, and deletion removes it.
     */
    private var stickerViews: ArrayList<View>? = null


    /**
     * The text dialog opened by the text color button. onResult forwards color choices to it, so
     * it must stay set while that dialog is open.
     */
    var colorDialog: TextInputDialog? = null
    var supportManager: FragmentManager? = null
    /**
     * Display width and height in pixels, read once in onCreate and used only as the wallpaper
     * target size.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    var wallpaperDialog: AlertDialog? = null
    /**
     * The one sticker currently in edit mode, or null. setActiveSticker and onEdit switch it, and
     * hideControls turns its edit mode off.
     */
    private var currentStickerView: StickerView? = null
    /**
     * The bitmap from the most recent save capture. It is kept after the file has been written.
     */
    var savedBitmap: Bitmap? = null
    /**
     * The frame's user entry recorded when Okay is pressed in the unlock dialog.
     */
    private var selectedUser: NaiveUser? = null

    var frameDialogBuilder: AlertDialog.Builder? = null
    /**
     * The open frame chooser. onFrameSelected, showUnlockDialog and its own OK button all dismiss
     * through this field.
     */
    var frameChooserDialog: AlertDialog? = null

    /**
     * Dispatches toolbar taps by view identity against the button fields. Each branch is
     * independent, and a view matching none of them is ignored.
     */
    inner class ToolbarClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // The frame branch builds a new chooser on each tap: a horizontal list of the reloaded
            // frames with an OK button that only closes the dialog.
            if (v === frameButton) {
                val dialogs = android.view.LayoutInflater.from(this@FrameEditingActivity)
                    .inflate(R.layout.frame_list_recycler, null)
                frameDialogBuilder =
                    AlertDialog.Builder(this@FrameEditingActivity)
                        .setView(dialogs)
                        .setTitle("Choose Frame here...")
                val recyclerView = dialogs.findViewById<View>(R.id.frame_list) as RecyclerView
                val okButton = dialogs.findViewById<View>(R.id.ok_btn) as Button
                okButton.visibility = View.VISIBLE

                recyclerView.setHasFixedSize(true)
                // A horizontal manager scrolls the frames sideways inside the dialog.
                linearLayoutManager =
                    LinearLayoutManager(this@FrameEditingActivity, LinearLayoutManager.HORIZONTAL, false)
                recyclerView.layoutManager = linearLayoutManager
                // The list is reloaded here so the chooser reflects the latest cached JSON. An
                // empty cache yields an empty chooser and resets the stored load time.
                frames = loadFrameList()
                recyclerView.adapter = GalleryImagesAdapter(this@FrameEditingActivity, frames!!.toMutableList())
                okButton.setOnClickListener { frameChooserDialog?.dismiss() }
                // onFrameSelected and showUnlockDialog dismiss the chooser through this field.
                frameChooserDialog = frameDialogBuilder?.create()
                // The full-screen size is applied only after show(). The dialog's window takes its
                // usual layout while showing, and setting the copied attributes afterwards
                // replaces that size with MATCH_PARENT in both directions.
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(frameChooserDialog?.window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
                frameChooserDialog?.show()
                frameChooserDialog?.window?.attributes = lp
            } else if (v === cameraButton) {
                // The camera starts only when both CAMERA and READ_EXTERNAL_STORAGE are held.
                // Otherwise CAMERA is requested, and onPermissionGranted then asks for storage
                // access.
                if (TextData.hasPermission(this@FrameEditingActivity, Manifest.permission.CAMERA) &&
                    TextData.hasPermission(this@FrameEditingActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    Log.e(TAG, "Permission Granted do Operation")
                    startCamera()
                } else {
                    Log.e(TAG, "Need to Ask Permission")
                    requestPermission(BaseActivity.permissionRequestCode, Manifest.permission.CAMERA)
                }
            } else if (v === saveButton) {
                // The save runs synchronously on the UI thread inside this click. Saving-dialog,
                // capture, write and media scan all happen before onClick returns.
                showSavingDialog(3000L)
                // Edit mode is turned off before the capture, so the image is taken of the sticker
                // out of edit mode.
                hideControls()
                canvasLayout =
                    this@FrameEditingActivity.findViewById<View>(R.id.layout_full_path_holder) as FrameLayout
                frameImageView =
                    this@FrameEditingActivity.findViewById<View>(R.id.layoutframe) as ImageView
                Log.v("savebut clicked", "")
                canvasLayout?.isDrawingCacheEnabled = true
                // The capture is stored in savedBitmap, and the try block below writes that same
                // bitmap.
                savedBitmap = captureView(canvasLayout!!)
                try {
                    val root = Environment.getExternalStorageDirectory().toString() + "/" +
                            resources.getString(R.string.app_save_folder) + "/"
                    val dir = File(root)
                    dir.mkdirs()
                    fileName = "no"
                    // The name is the current time in epoch milliseconds plus ".jpg". Two saves
                    // within the same millisecond would share a name.
                    fileName = System.currentTimeMillis().toString() + ".jpg"
                    Log.d("image", "" + fileName)
                    val file = File(dir, fileName)
                    // The stream is closed by use even if compress or flush throws. The exception
                    // then reaches the catch below.
                    FileOutputStream(file).use { fos ->
                        savedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                    }
                    // The media scan is requested right after writing so gallery apps can index
                    // the new file. The completion callback does nothing.
                    MediaScannerConnection.scanFile(
                        this@FrameEditingActivity,
                        arrayOf(file.toString()),
                        null,
                        MediaScannerConnection.OnScanCompletedListener { path, uri -> }
                    )
                } catch (e: Exception) {
                    // Any failure in this block, including a failed write, leaves fileName null,
                    // and onSaveComplete then reports the failure.
                    e.printStackTrace()
                    fileName = null
                }

            } else if (v === shareButton) {
                // Edit mode is turned off before shareImage captures the canvas, in the same way
                // as the save branch.
                Log.v("Textbut clicked", "")
                hideControls()
                shareImage()
            } else if (v === wallpaperButton) {
                showWallpaperDialog()
            } else if (v === galleryButton) {
                openGallery()
            } else if (v === panelButton) {
                // The panel is made visible before the slide-in starts, so the animation plays on
                // a shown view.
                stickerPanel?.visibility = View.VISIBLE
                showAnimation =
                    AnimationUtils.loadAnimation(this@FrameEditingActivity, R.anim.move_from_bottom)
                stickerPanel?.startAnimation(showAnimation)
            } else if (v === textColorButton) {
                // A fresh text dialog is built on every tap and stored in colorDialog, where
                // onResult can pass color picks to it.
                colorDialog = TextInputDialog(this@FrameEditingActivity, supportManager)
                colorDialog?.setStyleListener(object : TextInputDialog.StyleListener {
                    override fun apply(textView: TextView) {
                        // The styled TextView is rendered to a bitmap, so the text becomes an
                        // ordinary bitmap sticker and is no longer editable text.
                        val bitmap = captureView(textView)
                        addBitmapSticker(bitmap)
                        var count = AppPreferences.getInt(this@FrameEditingActivity, AppPreferences.stickerCountKey, 0)
                        Log.e(TAG, "Orin Count = " + count)
                        // A text sticker also advances the shared sticker count, in the same way
                        // as the chooser close and onStickerSelected.
                        if (count % 4 == 0) {
                            Log.e(TAG, "ad Condition Satisfied" + count)
                        }
                        count++
                        AppPreferences.putInt(this@FrameEditingActivity, AppPreferences.stickerCountKey, count)
                    }
                })
                colorDialog?.show()
            } else if (v == closeButton) {
                // The panel stays visible during the slide-out. Only the animation's end callback
                // sets it to GONE.
                hideAnimation =
                    AnimationUtils.loadAnimation(this@FrameEditingActivity, R.anim.move_out_bottom)
                stickerPanel?.startAnimation(hideAnimation)
                // The listener is attached right after startAnimation on the UI thread. The
                // animation only begins with the next frame, so onAnimationEnd is still delivered.
                hideAnimation?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        stickerPanel?.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        }
    }

    /**
     * Shared constants. The two request codes must differ, because onActivityResult chooses the
     * gallery or camera path by them alone.
     */
    companion object {

        val TAG: String = "FrameEditingActivity"
        /**
         * 0 marks gallery picks and 1 marks camera captures. No other request code is handled in
         * onActivityResult.
         */
        private val REQUEST_PICK_IMAGE = 0
        private val REQUEST_CAPTURE_IMAGE = 1
    }

}
