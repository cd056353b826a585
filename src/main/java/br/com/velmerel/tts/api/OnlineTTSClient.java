/*
 * Turns text into audio by sending it to a remote speech service over HTTP and wrapping the
 * returned bytes as an audio stream. speak first rewrites zero-unit currency amounts as cents and
 * Base64-encodes the text into the request path. It then appends the request to a local log file,
 * downloads the response and drops its first 50 bytes. Both speak and isAlive send an encoded root
 * filesystem UUID, built by getUUID through execCmd, in the Referer header.
 */
package br.com.velmerel.tts.api;

import br.com.velmerel.tts.api.exception.ErrorType;
import br.com.velmerel.tts.api.exception.ExceptionsError;
import br.com.velmerel.tts.api.exception.TTSException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Scanner;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class OnlineTTSClient implements TTSClient {

	protected static final String SERVICE_URL_WAV = "https://tts.service.example/TtsServer/ClientApp/wav/%s";
    protected static final String SERVICE_URL_ALIVE = "https://tts.service.example/TtsServer/ClientApp/status";
    
    /**
     * Audio from speak is read as 22050 Hz, 16-bit, mono, signed, little-endian PCM, so each frame
     * takes two bytes.
     */
    protected static final AudioFormat DEFAULT_AUDIO_FORMAT = new AudioFormat(22050, 16, 1, true, false);
    /**
     * Connect timeout in milliseconds, 10 seconds, used by both the status and the speech
     * requests.
     */
    protected static final int CON_TIME_OUT = 10000;

	@Override
	public TTSType getType() {
		return TTSType.ONLINE;
	}

	/**
	 * For each prefix, every occurrence of the prefix followed by "0," is replaced, up to the next
	 * space or the end of the text, by the digits after the comma plus " centavos". For example,
	 * "R$0,50 total" becomes "50 centavos total". The "R$" pass runs before the "$" pass, so the
	 * "$" pass no longer finds those amounts.
	 */
	private String textCorrectionToCents(String text){
		
		String[] valuesToChange = {"R$","$", "EUR"};
		
		for(String valueToChange: valuesToChange){
			valueToChange = valueToChange + "0,";
			
			int offset = valueToChange.length();
			int begin = -1, end = 0;
			
			String firstPart = "", secondPart = "",
				value = "";
			
			while(text.indexOf(valueToChange) != -1){
				begin = text.indexOf(valueToChange);
				end = text.indexOf(" ", begin + offset);
				if(end == -1)
					end = text.length();
				
				firstPart = text.substring(0, begin);
				secondPart = text.substring(end);
				
				value = text.substring(begin + offset, end);
				
				text = firstPart + value + " centavos" + secondPart;
			}
		}
		
		return text;
	}
	
    /**
     * If the command cannot be run, this returns "not-found"; otherwise the command output, with
     * dashes removed, is Base64-encoded.
     */
    private String getUUID() {
    	try
		{
			return Base64.getEncoder().encodeToString(execCmd("findmnt / -o UUID -n").replaceAll("-", "").getBytes(StandardCharsets.UTF_8));
		}
    	catch (IOException e) {
    		return "not-found";
		}
    }

    public static String execCmd(String cmd) throws IOException {
        // The "\\A" delimiter makes the Scanner return the whole process output as one token; if
        // there is no output, the method returns an empty string.
        Scanner s = new Scanner(Runtime.getRuntime().exec(cmd).
                getInputStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
    
    @Override
    public boolean isAlive() {
        try{
            URL url = new URL(SERVICE_URL_ALIVE);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            
            httpConn.setRequestProperty("User-Agent", "Alvonia lib");
	        httpConn.setRequestProperty("Referer", getUUID());
	        
	        httpConn.setConnectTimeout(CON_TIME_OUT);

            int responseCode = httpConn.getResponseCode();
            
            System.out.println(responseCode);

            // Only an HTTP 200 counts as alive; any I/O failure is printed and reported as false.
            return (responseCode == HttpURLConnection.HTTP_OK);
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public AudioInputStream speak(String text) throws Throwable {
        AudioInputStream ret = null;
        //Transformando os valores dollares em centavos

		text = textCorrectionToCents(text);
        
		String b64text = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
		
		String callUrl = String.format(SERVICE_URL_WAV, b64text);

        try {
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
			LocalDateTime now = LocalDateTime.now();

			// Before each request, a line with a timestamp, the corrected text and its Base64 form
			// is appended to log.txt in the working directory; the file is created on first use.
			File file = new File("log.txt");
			if (!file.exists()) {
				file.createNewFile();
			}

			Writer fw = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);

			pw.println("[" + dtf.format(now) + "] " + "Text: " + text + " / B64: " + b64text);
			
			pw.close();
	
        	try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream()){

		        URL url = new URL(callUrl);
		        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		        
		        httpConn.setRequestProperty("User-Agent", "Alvonia lib");
		        httpConn.setRequestProperty("Referer", getUUID());
		        
		        httpConn.setConnectTimeout(CON_TIME_OUT);
	
		        int responseCode = httpConn.getResponseCode();
		        
		        // Any status other than 200 ends the call with a remote server error, and no body
		        // is read.
		        if(responseCode != HttpURLConnection.HTTP_OK) {
		        	throw new TTSException(ErrorType.INTEGRATION_ERROR, ExceptionsError.REMOTE_SERVER_ERROR);
				}
	            System.out.println(httpConn.getContentLength());

		        httpConn.getHeaderField("Content-Disposition");
		        httpConn.getContentType();
		        httpConn.getContentLength();
	
	            InputStream inputStream = httpConn.getInputStream();
	            int buffer = 0;
	            int bytesRead = 0;
	            
	            while((buffer = inputStream.read()) != -1){
	            	// Bytes at positions 0 through 49 of the response are discarded, and only the
	            	// rest is kept as audio.
	            	if(bytesRead > 49){//Skip the first 50 bytes
	            		outputStream.write(buffer);
	            	}
	            	bytesRead++;
	            }

	            byte[] audioRaw = outputStream.toByteArray();
	            
	            // The frame count is the byte length divided by two, one frame per two bytes, so
	            // an odd trailing byte is left out of the count.
	            ret = new AudioInputStream(new ByteArrayInputStream(audioRaw),
	            		DEFAULT_AUDIO_FORMAT, audioRaw.length / 2);
	
	            inputStream.close();
	            httpConn.disconnect();
	
	            return ret;

			}
		} catch (IOException e) {
            e.printStackTrace();
            // I/O failures, including those from writing the log file, are printed and rethrown
            // wrapped as an integration error.
            throw new TTSException(ErrorType.INTEGRATION_ERROR, e);
        }
    }
}
