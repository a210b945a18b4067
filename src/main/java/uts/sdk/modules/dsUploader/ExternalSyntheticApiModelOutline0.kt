package uts.sdk.modules.dsUploader
