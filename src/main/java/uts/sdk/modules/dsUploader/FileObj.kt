/*
 * Holds the upload token, source path and file name that startUpload sends to UploadService, all
 * non-null.
 */
package uts.sdk.modules.dsUploader

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class FileObj (
    @JsonNotNull
    var token: String,

    @JsonNotNull
	var filePath: String,

	@JsonNotNull
	var fileName: String
): UTSObject()
