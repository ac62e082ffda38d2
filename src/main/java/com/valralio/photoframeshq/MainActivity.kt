/*
 * Home screen that starts the StartApp ads, begins loading promotion and frame data, and wires the
 * camera, gallery, collection and rate buttons. Each of the first three checks all three
 * permissions; if any is missing it requests them under its own code, and
 * onRequestPermissionsResult maps that code back to the same action. A picked or captured photo is
 * decoded, stored in BitmapHolder, then ImagesActivity is started and an interstitial shown.
 * onDataReady fills the custom-app list from cached promotion JSON, and Back shows one of two rate
 * prompts depending on connectivity and that cache.
 */
package com.valralio.photoframeshq

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.google.gson.Gson
import com.valralio.photoframeshq.adapter.CustomAppAdapter
import com.valralio.photoframeshq.listener.CustomAppClickListener
import com.valralio.photoframeshq.model.AppModel
import com.valralio.photoframeshq.model.PromotionModel
import com.valralio.photoframeshq.text.BitmapLoader
import com.valralio.photoframeshq.text.NetworkChecker
import com.valralio.photoframeshq.text.AppPreferences
import com.valralio.photoframeshq.text.TextData
import com.startapp.android.publish.ads.splash.SplashConfig
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable

class MainActivity : BaseActivity(), CustomAppClickListener {

    private var recyclerView: RecyclerView? = null
    private lateinit var context: Context
    private var gridLayoutManager: GridLayoutManager? = null
    private lateinit var rootLayout: RelativeLayout
    private val TAG: String = "MainActivity"

    /**
     * All three are requested together for every button, so one denied permission blocks camera,
     * gallery and collection alike.
     */
    var permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private set
    /**
     * These codes are for permission requests only; onActivityResult matches the separate
     * pickImageRequestCode and captureImageRequestCode instead.
     */
    private val galleryRequestCode: Int = 123
    private val cameraRequestCode: Int = 456
    private val collectionRequestCode: Int = 789

    companion object {
        /**
         * These are the activity-result codes checked in onActivityResult; they differ from the
         * three permission codes above.
         */
        private val pickImageRequestCode: Int = 0
        private val captureImageRequestCode: Int = 1
    }
    /**
     * Built with this activity at construction; its pause and resume are forwarded from the
     * lifecycle overrides at the end of the class.
     */
    private val ad = StartAppAd(this@MainActivity)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        // A true PrivacyActivity.EXTRA_KEY extra turns the splash off; with the extra absent the
        // default false applies and the splash shows with the custom layout.
        if (intent.getBooleanExtra(
                PrivacyActivity.EXTRA_KEY,
                false
            )
        ) StartAppAd.disableSplash() else StartAppAd.showSplash(
            this,
            savedInstanceState,
            SplashConfig()
                .setTheme(SplashConfig.Theme.USER_DEFINED)
                .setCustomScreen(R.layout.layout_startapp_splash)
        )

        setContentView(R.layout.activity_main)
        loadCrossPromotion()
        loadFrames()
        bindAdLayout(R.id.adaptiveAdContainer)
        // Assigned only here; reading this lateinit property before this line throws
        // UninitializedPropertyAccessException.
        context = this
        rootLayout = findViewById<View>(R.id.rootLayout) as RelativeLayout
        recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        // When permissions are missing, the action is retried in onRequestPermissionsResult under
        // cameraRequestCode instead of running here.
        btnCamera.setOnClickListener {
            if (!hasPermissions(this, *permissions)) {
                ActivityCompat.requestPermissions(this, permissions, cameraRequestCode)
            } else {
                openCamera()
            }
        }
        btnGallery.setOnClickListener {
            if (!hasPermissions(this, *permissions)) {
                ActivityCompat.requestPermissions(this, permissions, galleryRequestCode)
            } else {
                openGalleryPicker()
            }
        }
        btnCollection.setOnClickListener {
            if (!hasPermissions(this, *permissions)) {
                ActivityCompat.requestPermissions(this, permissions, collectionRequestCode)
            } else {
                openActivity(CollectionActivity::class.java)
            }
        }

        btnRateUs.setOnClickListener {
            // Opens the store page for this app's own package.
            openStore(packageName)
        }
    }

    private fun openCamera() {
        // The URI is stored in the shared TextData field because onActivityResult reads the same
        // field to load the captured photo; when it is null the camera is never launched.
        TextData.cameraImageUri = createCameraImageUri()
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (TextData.cameraImageUri == null) {
            return
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, TextData.cameraImageUri)
        // Lets the camera app read the FileProvider URI it is given as output.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(cameraIntent, captureImageRequestCode)
    }
    /**
     * Returns null when createImageFile throws or returns null; the exceptions are printed and not
     * rethrown, so callers only need a null check.
     */
    fun createCameraImageUri(): Uri? {

        var uri: Uri? = null

        var imageFile: File? = null
        try {
            imageFile = createImageFile()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (imageFile != null) {
            val authority = "com.waterfall.new.modern.waterfallphotoframes.provider"
            uri = FileProvider.getUriForFile(this, authority, imageFile)

        }

        return uri

    }

    /**
     * If a granted permission string contains CAMERA while write storage is still missing, write
     * storage is requested next under BaseActivity.permissionRequestCode.
     */
    override fun onPermissionGranted(requestCode: Int, permission: String) {
        if (permission.contains(Manifest.permission.CAMERA) && !TextData.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(BaseActivity.permissionRequestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
    @Throws(IOException::class, NullPointerException::class)
    private fun createImageFile(): File? {
        val imageFolder = resources.getString(R.string.app_name)

        val storageDir = File(Environment.getExternalStorageDirectory().toString() + File.separator + imageFolder)
        // Because of short-circuiting, mkdirs runs only when the folder is absent; null is
        // returned only if that creation fails.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.d(imageFolder, "Oops! Failed create " + imageFolder + " directory")
            TextData.showToast(this, "sd card not present")
            return null
        }
        return File(storageDir.path + File.separator + "IMG.tmp")
    }

    override fun onDataReady() {
        recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        // A HORIZONTAL GridLayoutManager with span count 2 lays items out in two rows that scroll
        // sideways.
        gridLayoutManager = GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false)
        val promotion = Gson().fromJson(AppPreferences.getString(this, AppPreferences.promotionKey), PromotionModel::class.java)
        // The custom apps section is shown only when promotion data is cached
        if (promotion != null) {
            customAppLayout.visibility = View.VISIBLE
            bindAdLayout(R.id.adaptiveAdContainer)
        } else {
            bindEmptyAdLayout(R.id.adaptiveAdContainer)
            customAppLayout.visibility = View.GONE
        }
        // The safe calls give null when promotion or its promotion field is null, and the adapter
        // receives that null.
        val list = promotion?.promotion?.get(0)?.customApps
        adapter = CustomAppAdapter(this, list, R.layout.raw_custom_app)
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.adapter = adapter
    }

    private var adapter: CustomAppAdapter? = null

    private fun openGalleryPicker() {
        // ACTION_PICK on the external images collection, narrowed to image MIME types.
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.type = "image/*"
        startActivityForResult(galleryIntent, pickImageRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored; only RESULT_OK reaches the request-code checks.
        if (resultCode == Activity.RESULT_OK) {
            var bitmap: Bitmap? = null

            if (requestCode == pickImageRequestCode) {
                try {
                    bitmap = BitmapLoader.load(this, data?.data)
                    // The bitmap is stored before ImagesActivity starts; on a load exception the
                    // catch blocks below skip both navigation and the ad.
                    BitmapHolder.setBitmap(bitmap)
                    this.startActivity(Intent(this, ImagesActivity::class.java))
                    // The interstitial is shown right after the next screen is started.
                    ad.showAd()


                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else if (requestCode == captureImageRequestCode) {
                try {
                    Log.e(TAG, "File Uri ${TextData.cameraImageUri}")
                    // Reads the URI saved by openCamera before the camera was launched.
                    bitmap = BitmapLoader.load(this, TextData.cameraImageUri)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return
                } catch (e: IOException) {
                    e.printStackTrace()
                    return
                }

                // As in the gallery branch, this runs only when loading did not throw.
                BitmapHolder.setBitmap(bitmap)
                this.startActivity(Intent(this, ImagesActivity::class.java))
                ad.showAd()
            }
        }

    }

    override fun onAppClick(app: AppModel) {
        openStore(app.packagename)
    }

    /**
     * Back never finishes directly here: it shows the rate dialog when online with promotion JSON
     * cached, otherwise the rate alert. For example, offline with a cache, or online without one,
     * both lead to showRateAlert.
     */
    override fun onBackPressed() {
        val isJSONNULL = AppPreferences.getString(this, AppPreferences.promotionKey) == null
        println("isJSONNULL : $isJSONNULL")
        if (NetworkChecker.isConnected(this) && !isJSONNULL) {
            showRateDialog()
        } else {
            showRateAlert()
        }
    }

    override fun onSectionClick(appsList: List<AppModel>, sectionName: String) {
        val i = Intent(this, AppsActivity::class.java)
        // The list and section name travel as the "app_list" and "category" extras.
        i.putExtra("app_list",appsList as Serializable)
        i.putExtra("category", sectionName)
        startActivity(i)
    }

    /**
     * Returns true without checking below API 23 or when context is null. Otherwise it returns
     * false at the first permission not granted; for example, CAMERA granted but
     * READ_EXTERNAL_STORAGE denied gives false.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= 23 && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }
    /**
     * grantResults is not read; all three permissions are re-checked instead. If any is still
     * missing, a dialog offers the app settings; if all are granted, the action matching the code
     * runs. Other request codes get no action in this method.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == cameraRequestCode) {
            if (!hasPermissions(this, *this.permissions)) {
                TextData.showAlertDialog(this, "Permission Required", "Please grant required permissions in Application Settings under Permissions", DialogInterface.OnClickListener { _, _ -> TextData.openAppSettings(this@MainActivity) })
            } else {
                openCamera()
            }
        } else if (requestCode == galleryRequestCode) {
            if (!hasPermissions(this, *this.permissions)) {
                TextData.showAlertDialog(this, "Permission Required", "Please grant required permissions in Application Settings under Permissions", DialogInterface.OnClickListener { _, _ -> TextData.openAppSettings(this@MainActivity) })
            } else {
                openGalleryPicker()
            }
        } else if (requestCode == collectionRequestCode) {
            if (!hasPermissions(this, *this.permissions)) {
                TextData.showAlertDialog(this, "Permission Required", "Please grant required permissions in Application Settings under Permissions", DialogInterface.OnClickListener { _, _ -> TextData.openAppSettings(this@MainActivity) })
            } else {
                openActivity(CollectionActivity::class.java)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the StartApp ad object created with this activity.
        ad.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume to the same ad object.
        ad.onResume()
    }
}
