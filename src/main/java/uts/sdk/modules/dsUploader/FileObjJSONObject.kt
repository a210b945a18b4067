/*
 * JSON-object form of the same three upload fields, which startUploadByJs converts into a FileObj.
 */
package uts.sdk.modules.dsUploader

import io.dcloud.uts.UTSJSONObject

open class FileObjJSONObject : UTSJSONObject() {
    lateinit var token: String
    lateinit var filePath: String
    lateinit var fileName: String
}
