package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.utsArrayOf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path

class StorageTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh client and an
     * empty event list.
     */
    private val uniCloud = newUniCloud()
    private val events = ArrayList<String>()

    /**
     * JUnit injects a new empty folder for each test, and that folder serves as the album.
     */
    @TempDir
    lateinit var album: Path

    /**
     * Sets uts.album again on every call because the folder changes per test and the property is
     * global. The default onChooseFile records "chosen N", and each upload progress records
     * "progress index".
     */
    private fun choose(type: String, onChooseFile: (UniCloudChooseAndUploadFileResult) -> Unit = { events.add("chosen " + it.tempFiles.size) }) =
        System.setProperty("uts.album", album.toString()).let {
            uniCloud.chooseAndUploadFile(UniCloudChooseAndUploadFileOptions(type, null, onChooseFile, { events.add("progress " + it.index) }))
        }

    @Test
    fun anUploadedFileIsServedAtItsTempURL() {
        // The file is 11 bytes, which is why the single progress event expected below reads 11/11.
        val file = Files.writeString(album.resolve("note.txt"), "hello cloud")
        val uploaded = uniCloud.uploadFile(UniCloudUploadFileOptions(file.toString(), "docs/note.txt", onUploadProgress = {
            events.add("${it.loaded}/${it.total}")
        })).value()
        // For this small file exactly one progress callback fires, and its loaded equals total.
        assertEquals(listOf("11/11"), events)
        val url = uniCloud.getTempFileURL(UniCloudGetTempFileURLOptions(utsArrayOf(uploaded.fileID))).value().fileList[0].tempFileURL
        val request = HttpRequest.newBuilder(URI(url)).build()
        // The JDK client fetches the URL directly, outside the runtime, to check that it serves
        // the uploaded content.
        assertEquals("hello cloud", HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body())
    }

    @Test
    fun chooseAndUploadFileUploadsEachPickedImageOrTheVideo() {
        // The album holds two images and one video. The media stub filters by extension, so each
        // type sees only its own files.
        for (name in listOf("a.jpg", "b.png", "c.mp4")) Files.writeString(album.resolve(name), name)
        val images = choose("image").value().tempFiles
        // Images come back in name order, and c.mp4 is left out.
        assertEquals(listOf("a.jpg", "b.png"), images.map { it.name })
        images.forEach { item, _ -> assertEquals("cloud://" + item.cloudPath, item.url) }
        // onChooseFile fires once, ahead of any upload progress.
        assertEquals("chosen 2", events[0])
        // There is one progress event per file, index 0 and 1. They are compared as a set because
        // their order isn't asserted.
        assertEquals(setOf("progress 0", "progress 1"), events.drop(1).toSet())
        // chooseVideo yields only the first video, so a single file results.
        assertEquals(listOf("c.mp4"), choose("video").value().tempFiles.map { it.name })
    }

    @Test
    fun anEmptyAlbumRejectsForImagesAndVideos() {
        // With an empty album the media stub fails as a cancelled pick would.
        for (type in listOf("image", "video")) {
            val error = choose(type).error()
            // For both types the errMsg is ERR_MSG_FAIL followed by " cancel", not the picker's
            // own chooseImage or chooseVideo wording.
            assertEquals(ERR_MSG_FAIL + " cancel", error.errMsg)
            assertEquals("SYSTEM_ERROR", error.code)
        }
    }

    @Test
    fun aFailedUploadKeepsItsErrMsgWhileTheOthersUpload() {
        for (name in listOf("a.jpg", "b.jpg")) Files.writeString(album.resolve(name), name)
        // onChooseFile runs before the uploads start, so deleting the first picked file there
        // makes only that file's upload fail.
        val files = choose("image") { Files.delete(Path.of(it.tempFiles[0].path)) }.value().tempFiles
        // The call still resolves. The failed entry carries an errMsg and no url, while the other
        // file uploads normally.
        assertNull(files[0].url)
        assertNotNull(files[0].errMsg)
        assertNotNull(files[1].url)
    }
}
