package com.dralatro.formatfactort;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConverterState;
import unnamed.MediaUtils;

public class metadataRetriever extends Activity implements Serializable,Cloneable {
  
	
	private final String logTag = "metadataRetriever";
	private String rawOutput = "";
	
	// values parsed from the ffmpeg output
	private String inputFormat;
	private String creationTime;
	public String duration;
	public String frameRate;
	public String rotation;
	public String displayRotation;
	public String videoBitrate;
	public String audioBitrate;
	
	public String videoLine;
	public String audioLine;
	
	public String videoCodec;
	public String audioCodec;
	private String resolution;
	public String filePath;
		
	public String sampleRate;
	public String channels;

	
	public String artist;
	public String album;
	public String genre;
	public String title;
	public String track;
	public String date;
	
	
	public boolean hasMetadata = false;
	  
	public metadataRetriever(){
		  
	  }
	  
	/**
	 * Returns only the first space-separated token. For example, "1136x640 [SAR 1:1 DAR 71:40]"
	 * gives "1136x640". The trim comes first so a leading space cannot make that token empty.
	 * Before any parse the value is "-".
	 */
	public String getResolution()
	{
		String value = "";

		// if resolution parsed from ffmpeg
		if (resolution != null && resolution.length() > 0) {
			value = resolution.trim();
			
			if(value.contains("[")) // couldb be [SAR 1:1 DAR 16:9]
			{
				String arrayValue[] = value.split(" ");
				if(arrayValue.length > 0)
				{
					value = arrayValue[0];
				}
				else
				{
					value = "";
				}
			}
		}
		
		return value;
	}


	/**
	 * Shallow copy: every field is a String or boolean, so the clone shares the same immutable
	 * strings.
	 */
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Every field is reset before ffmpeg runs, so a failed run leaves defaults rather than the
	 * previous file's values. Exceptions are only printed, so fields can be left half-filled.
	 */
	public final void retrieveMetadata(String pathFile){
		  try{
			  
			  // init varis
			  this.filePath = pathFile;
			  rawOutput = "";
			  inputFormat = "";
			  creationTime = "-";
			  duration = "-";
			  videoCodec = "-";
			  audioCodec = "-";
			  resolution = "-";
			  videoBitrate = "-";
			  frameRate = "-";
			  sampleRate = "-";
			  channels = "-";
			  audioBitrate = "-";
			  rotation = "";
			  displayRotation = "";
			  videoLine = "";
			  audioLine = "";
			  
			  // metadata
			  title = "-";
			  genre = "-";
			  album = "-";
			  track = "-";
			  artist = "-";
			  date = "-";
			  hasMetadata = false;
			  
			  List<String> ffmpegCommand = new ArrayList<>();
			  // ConverterState.ffmpegPath must already point to the ffmpeg binary.
			  ffmpegCommand.add(ConverterState.ffmpegPath);
			  ffmpegCommand.add("-i");
			  ffmpegCommand.add(pathFile);
			  
			  //Command == Process
		      Process ffmpegProc = Runtime.getRuntime().exec(MediaUtils.toStringArray(ffmpegCommand));
		      // ffmpeg prints stream information to stderr, so stdout is not read.
		      BufferedReader reader = new BufferedReader( new InputStreamReader(ffmpegProc.getErrorStream() ));
		      String line = reader.readLine();
		      while (line!= null){
		    	  Log.d(logTag, line);
		          // Each line is stored with a trailing "|". Every substringBetween(..., "|")
		          // below relies on this to stop at the end of a line.
		          rawOutput += line + "|\n";
		    	  line = reader.readLine();
		      }	
		      reader.close();
		      ffmpegProc.waitFor();
		      
		      if(rawOutput.length() > 0){									
										
					inputFormat = MediaUtils.substringBetween(rawOutput, "Input #0, ", ", from");
					
					// Video Format
					// for example:
					//
					// Video: rawvideo (UYVY / 0x59565955), uyvy422, 1920x812, 262144 kb/s, 23.98 tbr, 23.98 tbn, 23.98 tbc
					//
					videoLine = MediaUtils.substringBetween(rawOutput, "Video: ", "|");
											
					if(videoLine.length() > 0)
					{
						// remove the colour space information
						videoLine = videoLine.replace("(tv, bt709/unknown/unknown)","");
						videoLine = videoLine.replace("(tv, bt709)","");
						videoLine = videoLine.replace("(tv,bt709)","");
						// These colour-space groups contain commas and would shift the fields
						// after the split. For example, "h264 (High), yuv420p(tv, bt709),
						// 1920x1080" becomes "h264 (High), yuv420p, 1920x1080".
						videoLine = videoLine.replace("tv,","");
						// Commas still inside a group, as in "yuv420p( bt709, progressive)", go too.
						videoLine = videoLine.replaceAll("(?<=\\([^()]{0,80}),(?=[^()]*\\))","");
						
						String[] parts = videoLine.split(",");
						
						if(parts.length > 0)
						{
							videoCodec = parts[0];		
							// Resolution is taken as the third comma field, " 1920x1080" in the
							// example above.
							resolution = parts[2];
							for(int i = 0;i<parts.length;i++)
							{
								 if(parts[i].contains("fps"))
								 {
									 frameRate = parts[i];
									 break;
								 }
							}
						}
						
					}
					
					
					// Audio format
					audioLine = MediaUtils.substringBetween(rawOutput, "Audio: ", "|");					
					
					creationTime = MediaUtils.substringBetween(rawOutput, "creation_time   :", "|");
					creationTime = creationTime.trim(); //be safety
										
					// Stops at the first ".", which drops the fractional seconds. For example,
					// "Duration: 00:01:23.45, start" gives "00:01:23".
					duration = MediaUtils.substringBetween(rawOutput, "Duration:", ".");
					duration = duration.trim(); //be safety
					
					audioCodec = MediaUtils.substringBetween(rawOutput, "Audio: ", ",");
					
					
					// The first "bitrate: " in the banner is the container's overall bitrate on
					// the Duration line.
					videoBitrate = MediaUtils.substringBetween(rawOutput, "bitrate: ", "|");
					
					//rotate          : 270
					rotation = MediaUtils.substringBetween(rawOutput, "rotate          : ", "|");
					// remove whitespace as it will be a concat with '°': hence '90 °'
					rotation = rotation.trim();
					
					// sample displayrotation
					//displaymatrix: rotation of 90.00 degrees
					//displaymatrix: rotation of -90.00 degrees
					displayRotation = MediaUtils.substringBetween(rawOutput, "displaymatrix: rotation of ", ".");
					// remove whitespace as it will be a concat with '°': hence '90 °'
					displayRotation = displayRotation.trim();
					
					//Stream #0:0: Video: h264 (Main), yuv420p, 1136x640 [SAR 1:1 DAR 71:40], 124 kb/s, 23.98 fps, 23.98 tbr, 16k tbn, 47.95 tbc (default)
					//Stream #0:1: Audio: mp3, 44100 Hz, stereo, s16p, 89 kb/s (default)
					
					// do some string delete try to make uniform video line structures
					videoLine = videoLine.replace("(default)","");
					if(videoLine.length() > 0)
					{
						line ="";
						int fieldIndex = 0;
						String[] parts = videoLine.split(",");
						for(String item : parts){
						    System.out.println("item = " + item);
							if(fieldIndex == 0)
							{
								line = item;
								
								// get codec name in UPPER CASE
								if(line.indexOf("(") > 0)
									line = line.substring(0, line.indexOf("(")).toUpperCase();
								else line = line.toUpperCase();
								
								if(line.length() == 0)
									line = item;
							}
							else{
								
								// Timebase and aspect fields are dropped, and the resolution field
								// goes too because it contains SAR. For example, "h264 (Main),
								// yuv420p, 1136x640 [SAR 1:1 DAR 71:40], 124 kb/s, 23.98 fps,
								// 23.98 tbr" becomes "H264 , yuv420p, 124 kb/s, 23.98 fps".
								if(item.contains("tbr") || item.contains("tbc") || item.contains("tbn") ||
										item.contains("SAR") || item.contains("DAR"))
								{
									// do not consider for video line
									line += "" ;
									
								}else{
									// add and continue
									line += "," + item;
								}
							}
							fieldIndex++;
						}
						videoLine = line;
					}
					
					// video added with rotation?
					if(rotation.length() > 0)
					{
						// rotation was trimmed above so that the degree sign directly follows the
						// number.
						videoLine += ", Rotation: " + rotation + "°";
					}
					
					if(displayRotation.length() > 0)
					{
						videoLine += ", DisplayMatrix: " + displayRotation + "°";
					}
					
					// do some string delete try to make uniform audio line structures
					// empty? try to do workarounds
					if(audioLine.length() == 0)
					{
						// look for the audio information in the second stream line
						audioLine = MediaUtils.substringBetween(rawOutput, "Stream #0:1", "|");
													
						if(audioLine.length() == 0)
							audioLine = MediaUtils.substringBetween(rawOutput, "Stream #0:1", "|");
						
						// e.g.
						//Stream #0:1: Audio: aac, 44100 Hz, stereo, fltp (default)
						audioLine += "|";
						audioLine = MediaUtils.substringBetween(audioLine, "Audio: ", "|");
					}
					
					// Remove (default) from the audio Line
					audioLine = audioLine.replace("(default)","");
					if(audioLine.length() > 0)
					{
						line =""; 
						int fieldIndex = 0;
						String[] parts = audioLine.split(",");
						for(String item : parts){
						    System.out.println("item = " + item);
							if(fieldIndex == 0)
							{
								line = item;
								
								// get codec name in UPPER CASE
								if(line.indexOf("(") > 0)
									line = line.substring(0, line.indexOf("(")).toUpperCase();
								else line = line.toUpperCase();
								
								if(line.length() == 0)
									line = item;
							}
							else{
								
								// add and continue
								line += "," + item;
							}
							fieldIndex++;
						}
						audioLine = line;
					}
					
					// audio information
					sampleRate = MediaUtils.substringBetween(audioLine, ",", " Hz");
					
					channels = MediaUtils.substringBetween(audioLine, "Hz, ", ",");  // channels here are: stereo, 5.1, mono, etc.
					
					// A bitrate is found only after the s16, fltp or s16p sample formats; any
					// other format leaves it empty. For example, "fltp, 128 kb/s" gives "
					// 128kb/s".
					audioBitrate = MediaUtils.substringBetween(audioLine, "s16, ", " kb/s");
					if(audioBitrate.length() == 0) // fltp
					{
						audioBitrate = MediaUtils.substringBetween(audioLine, "fltp, ", " kb/s");
					}
					
					if(audioBitrate.length() == 0) // s16p
					{
						audioBitrate = MediaUtils.substringBetween(audioLine, "s16p, ", " kb/s");
					}
					
					if(audioBitrate.length() > 0)
					{
						audioBitrate += "kb/s";
					}
					
					
					// Any "Metadata" header in the output sets hasMetadata, including one under a
					// video stream.
					if (MediaUtils.substringBetween(rawOutput, "Metadata", "|").length() > 0) { //There are metadata values for the audio file
					    hasMetadata = true;
					    // lower case key first, then upper case
					    // Title
					    title = MediaUtils.substringBetween(rawOutput, "title           : ", "|");
					    if(title.length() == 0)
						    title = MediaUtils.substringBetween(rawOutput, "TITLE           : ", "|");
					    
					    // Genre
					    genre = MediaUtils.substringBetween(rawOutput, "genre           : ", "|");
					    if(genre.length() == 0)
					    	genre = MediaUtils.substringBetween(rawOutput, "GENRE           : ", "|");
					    
					    // Album
					    album = MediaUtils.substringBetween(rawOutput, "album           : ", "|");
					    if(album.length() == 0)
					    	album = MediaUtils.substringBetween(rawOutput, "ALBUM           : ", "|");
					    
					    // Track
					    track = MediaUtils.substringBetween(rawOutput, "track           : ", "|");
					    if(track.length() == 0)
						    track = MediaUtils.substringBetween(rawOutput, "TRACK           : ", "|");
					    
					    // Artist
					    artist = MediaUtils.substringBetween(rawOutput, "artist          : ", "|");
					    if(artist.length() == 0)
					    	artist = MediaUtils.substringBetween(rawOutput, "ARTIST          : ", "|");

					    // Date
					    date = MediaUtils.substringBetween(rawOutput, "date            : ", "|");
					    if(date.length() == 0)
					    	date = MediaUtils.substringBetween(rawOutput, "DATE            : ", "|");
					        
					}
					
				} // rawOutput.length() > 0
		      
		        Log.d(logTag, rawOutput);
		        Log.d(logTag, "retrieveVideoInfo Finished");
		    }catch(Exception e){
		      e.printStackTrace();
		    }
	  }


}
