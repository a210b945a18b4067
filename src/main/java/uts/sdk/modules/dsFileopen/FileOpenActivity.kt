/*
 * Receives files or text that other apps share or open with this app, turns them into a local path
 * or string, and relaunches the app's PandoraEntry activity with the result before finishing at
 * once. onCreate chooses the branch: a plain-text ACTION_SEND goes to handleText, and anything
 * else takes a URI from the intent data or EXTRA_STREAM and passes it to handleUri. handleUri
 * calls getFileFromUri, which returns file-scheme paths directly and resolves content URIs through
 * the content resolver. When the provider exposes no path, the content is copied into the external
 * cache directory. Both handlers tag the forwarded intent with the Quickview3DReceive extra.
 */
package uts.sdk.modules.dsFileopen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import io.dcloud.uts._uA
import io.dcloud.uts.console
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

open class FileOpenActivity : Activity() {
	private fun handleText(intent: Intent) {
		val text = intent.getStringExtra(Intent.EXTRA_TEXT)
		if(text != null && text.length > 0) {
			val targetIntent = Intent(Intent.ACTION_MAIN)
			targetIntent.setClassName(this.packageName, "io.dcloud.PandoraEntry")
			targetIntent.putExtra("Quickview3DReceive", "Quickview3DReceive")
			targetIntent.putExtra("text", text)
			startActivity(targetIntent)
		}
	}

	private fun handleUri(uri: Uri) {
		val filePath = getFileFromUri(this, uri)
		if(filePath != null && filePath.length > 0) {
			val targetIntent = Intent(Intent.ACTION_MAIN)
			targetIntent.setClassName(this.packageName, "io.dcloud.PandoraEntry")
			targetIntent.putExtra("Quickview3DReceive", "Quickview3DReceive")
			targetIntent.putExtra("filePath", filePath)
			startActivity(targetIntent)
		}
	}

	companion object{
		/**
		 * Copies the stream into externalCacheDir in 8 KB chunks, replacing any file of the same
		 * name. It returns null for a null stream or when the base name is empty, "." or "..".
		 */
		private fun createTemporalFileFrom(context: Context, inputStream: InputStream?, fileName: String): File? {
			if (inputStream != null) {
	
				var read = 0;
				val maxBufferSize = 8 * 1024;
				val buffers = ByteArray(maxBufferSize);
				
				// File(name).name keeps only the last path segment, so a display name such as
				// "a/b.pdf" becomes "b.pdf" and the copy lands directly in the cache directory.
				val baseName = File(fileName).name
				if (baseName.isEmpty() || baseName == "." || baseName == "..") {
					return null
				}
				
				val targetFile = File(context.externalCacheDir, baseName)
	
				if (targetFile.exists()) {
					targetFile.delete();
				}
	
				FileOutputStream(targetFile).use { outputStream ->
					console.log("inputStream read")
		
					read = inputStream.read(buffers);
					while (read != -1) {
						outputStream.write(buffers, 0, read);
						read = inputStream.read(buffers);
					}
		
					outputStream.flush();
					outputStream.close();
				}
				return targetFile
			}
			
			return null;
		}
	}

	/**
	 * Only content and file schemes are handled; a null URI or any other scheme yields null, and
	 * handleUri then does nothing.
	 */
	private fun getFileFromUri(context: Context, uri: Uri?): String? {
		if(uri == null) {
			return null
		}
		if (uri.scheme == "content") {
			return getFilePathFromContentUri(context, uri);
		} else if (uri.scheme == "file") {
			return File(uri.getPath()!!).absolutePath;
		}
		return null;
	}

	private fun getFilePathFromContentUri(context: Context, uri: Uri): String? {
		val contentResolver = context.contentResolver
		// The query requests both the direct path column and the display name, and the name is
		// used only when no path column comes back.
		val projection = _uA("_data", "_display_name").toTypedArray()
		val cursor = contentResolver.query(uri, projection, null, null, null)
		cursor?.use {
			if (it.moveToFirst()) {
				val columIndex = it.getColumnIndex("_data")
				if (columIndex >= 0) {
					return it.getString(columIndex)
				}
	
				var nameColumIndex = it.getColumnIndex("_display_name")
	
				if (nameColumIndex >= 0) {
					
					val fileName = it.getString(nameColumIndex)
					
					console.log("fileName:",fileName)
					
					try {
						val inputStream = contentResolver.openInputStream(uri)
						if (inputStream != null) {
							// use closes the input stream after the copy, whether or not a file
							// was produced.
							val targetFile = inputStream.use { createTemporalFileFrom(context, it, fileName) };
							if(targetFile != null) {
								return targetFile.getPath()
							}
						}
					} catch(ex: IOException) {
						ex.printStackTrace();
					}
				}
				
				it.close()
			}
		}
		return null;
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Set translucent background
		window.setBackgroundDrawableResource(android.R.color.transparent)

		// Get the intent that started this activity
		val intent = getIntent()
		val action = intent.action
		val type = intent.type

		// An intent counts as a share only when its action is SEND and a MIME type is set; other
		// intents, such as VIEW, fall through to the URI handling in the else branch.
		val isShareByAction = Intent.ACTION_SEND == action && type != null
		
		val isSendPlain = "text/plain" == type
		
		if (isShareByAction) {
			if (isSendPlain) {
				handleText(intent) // 处理文本
			} else { // 处理其他类型
				// The data URI is preferred, and EXTRA_STREAM is the fallback that share intents
				// carry.
				var uri = intent.getData()
				if(uri == null) {
					uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
				}
				if(uri != null) {
					handleUri(uri)
				}
			}
		} else {
			var uri = intent.getData()
			if(uri == null) {
				uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
			}
			if(uri != null) {
				handleUri(uri)
			}
		}

		// Close the activity
		finish()
	}
}
