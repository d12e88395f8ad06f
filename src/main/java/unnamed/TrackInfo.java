package unnamed;

/**
 * The tags of one audio file as the tag editor shows them and MetadataWriter writes them. cover
 * is "" for no picture, "inpic" to keep the file's own picture, or the path of an image to embed.
 */
public final class TrackInfo
{
	public String title = "";
	public String album = "";
	public String artist = "";
	public String track = "";
	public String date = "";
	public String genre = "";
	public String cover = "";
}
