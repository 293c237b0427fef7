package lib.ffmpeg.core.command

object FfmpegCommand {

    /**
     * Builds the FFmpeg arguments that convert [input] into [output].
     */
    @JvmStatic
    fun buildConvertArgs(input: String, output: String): Array<String> {
        // -y overwrites an existing output without prompting.
        return arrayOf("ffmpeg", "-y", "-i", input, output)
    }
}
