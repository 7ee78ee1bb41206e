/*
 * Holds two separate jobs. serializeSession turns a StationPage into one "session" XML string.
 * Each optional attribute or child is written only when non-null, and every value passes through
 * Clock.escape. The path constructor loads a frame sequence with SessionReader, stores the frames,
 * count and frame size, then shrinks all frames to fit within maxW by maxH while keeping the
 * aspect ratio. A missing file, or an IOException before loading, leaves images null and count 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public class SessionRecord {
   
	private int maxHeight;
	private int maxWidth;
    /**
     * Frames read from the file, each cast to IconFrame during scaling; null until a file has been
     * loaded.
     */
    public Vector images = null;
    public int count;
    /**
     * Frame size as read; scaleImages overwrites it with the scaled size passed to
     * Clock.scaleImage.
     */
    private int height;
    private int width;

    public SessionRecord()
    {

    }

    /**
     * A session with only duration 30 and channel id x serializes to <session
     * duration="30"><channelid>x</channelid></session>.
     */
    public static String serializeSession(StationPage session)
    {
        StringBuffer packet = new StringBuffer();

        packet.append("<");
        packet.append ("session");


        String startTime = session.getStartTime();
        int duration = session.getDuration();
        String terminatedBy = session.getTerminatedBy();
        String connectedFrom = session.getConnectedFrom();
        String sessionID = session.getSessionId();

        String channelID = session.getChannelId();

        GroupEntry connection = session.getConnection();
        Vector serverResults = session.getServerResults();


        if (startTime != null)
        {
            packet.append(" ");
            packet.append("starttime");
            packet.append("=");
            packet.append("\"");
            packet.append(Clock.escape(startTime));
            packet.append("\"");
        }

        packet.append(" ");

        packet.append("duration");
        packet.append("=");
        packet.append("\"");
        // Duration is an int, so this attribute is always written, even when it is 0.
        packet.append(Clock.escape(duration+""));
        packet.append("\"");

        if (terminatedBy != null)
        {
            packet.append(" ");
            packet.append("terminatedBy");
            packet.append("=");
            packet.append("\"");
            packet.append(Clock.escape(terminatedBy));
            packet.append("\"");
        }


        if (connectedFrom != null)
        {
            packet.append(" ");

            packet.append("connectedFrom");
            packet.append("=");
            packet.append("\"");
            packet.append(Clock.escape(connectedFrom));
            packet.append("\"");
        }

        if (sessionID != null)
        {
            packet.append(" ");
            packet.append("id");
            packet.append("=");
            packet.append("\"");
            packet.append(Clock.escape(sessionID));
            packet.append("\"");
        }

        packet.append(">");

        if (channelID != null)
        {
            packet.append("<");
            packet.append("channelid");
            packet.append(">");
            packet.append(Clock.escape(channelID));
            packet.append("</");
            packet.append ("channelid");
            packet.append(">");
        }

        if (serverResults != null)
        {
            Enumeration e = serverResults.elements();
            while (e.hasMoreElements())
            {
                StringBuffer serverResult = new StringBuffer();
                // Each element must be a LogEntry, or the cast fails.
                LogEntry s = (LogEntry) e.nextElement();
                serverResult.append("<");
                serverResult.append("serverResult");
                String url = s.getUrl();
                if (url != null)
                {
                    serverResult.append(" ");
                    serverResult.append("url");
                    serverResult.append("=");
                    serverResult.append("\"");
                    serverResult.append(Clock.escape(url));
                    serverResult.append("\"");
                }
                String text = s.getStatus();
                // With status text, the element gets a body and a closing tag. Without it, the
                // element is self-closed, for example <serverResult url="u"/>.
                if (text != null)
                {
                    serverResult.append(">");
                    serverResult.append(Clock.escape(text));
                    serverResult.append("</");
                    serverResult.append("serverResult");
                    serverResult.append(">");
                }
                if (text == null)
                {
                    serverResult.append("/>");
                }

                packet.append(serverResult.toString());

            }
        }

        if (connection != null)
        {
            String connectionType = connection.getName();
            Station network = connection.getGroup();


            packet.append("<");
            packet.append("connection");
            if (connectionType != null)
            {
                packet.append(" ");
                packet.append("type");
                packet.append("=");
                packet.append("\"");
                packet.append(Clock.escape(connectionType));
                packet.append("\"");
            }

            // The connection element always gets an explicit closing tag, even with no operator
            // child.
            packet.append(">");

            if (network != null)
            {
                // The Station's name is written as currentNetwork and its url as homeOperator.
                String currentNetworkCode = network.getName();
                String homeNetworkCode = network.getUrl();


                packet.append("<");
                packet.append("operator");
                if (currentNetworkCode != null)
                {
                    packet.append(" ");
                    packet.append("currentNetwork");
                    packet.append("=");
                    packet.append("\"");
                    packet.append(Clock.escape(currentNetworkCode));
                    packet.append("\"");
                }

                if (homeNetworkCode != null)
                {
                    packet.append(" ");
                    packet.append("homeOperator");
                    packet.append("=");
                    packet.append("\"");
                    packet.append(Clock.escape(homeNetworkCode));
                    packet.append("\"");
                }

                packet.append("/>");

            }
            packet.append("</");
            packet.append("connection");
            packet.append(">");

        }

        packet.append("</");
        packet.append ("session");
        packet.append(">");

        return packet.toString();
    }

    //-----------------------------------------------------------------------

    
    public SessionRecord(String path, int maxH, int maxW)
    {
        maxHeight = maxH;
        maxWidth = maxW;

        FileConnection fc = null;
        InputStream is = null;

        try
        {

            fc = (FileConnection) Connector.open(path);

            if (fc.exists())
            {
            	SessionReader reader = new SessionReader();
                is = fc.openInputStream();
                reader.read(is);
               
                images = reader.getImages();
                count = reader.getCount();
                height = reader.getHeight();
                width= reader.getWidth();

                // Scaling must come after the size fields are set from the reader, because they
                // drive the ratios.
                scaleImages();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (fc != null)
            {
                try
                {
                    fc.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    //-----------------------------------------------------------------------

    private void scaleImages()
    {

        // Nothing is scaled when there are no frames or count is 0.
        if (images != null && images.size() > 0 && count >0)
        {
           
            // A ratio above 1 means that side exceeds its limit. Frames of 200 by 100 with limits
            // of 100 by 100 give ratioWidth 2.0 and ratioHeight 1.0. Frames within both limits are
            // left as they are.
            float ratioWidth = (float)width / (float)maxWidth;
            float ratioHeight = (float)height / (float)maxHeight;

            if (ratioWidth > 1.0f || ratioHeight > 1.0f)
            {

                // The side that overshoots most sets the scale. In the example, width becomes 100
                // and height becomes (int)(0.5 * 100) = 50.
                if (ratioWidth > ratioHeight)
                {
                    // The width will be the bound

                    float ratio = maxWidth/(float)width;

                    // The cast truncates, so a very flat frame can reach 0, which the clamps below
                    // raise to 1.
                    int newHeight = (int) (ratio * height);

                    height = newHeight;

                    width = maxWidth;
                }
                else
                {
                   
                    float ratio = maxHeight/(float)height;

                    int newWidth = (int) (ratio * width);
                    width = newWidth;

                    height = maxHeight;
                }

                // Keep both sides at least one pixel
               
                if (height < 1)
                {
                    height = 1;
                }
                  
                if (width < 1)
                {
                   width = 1;
                }
               

                Enumeration e = images.elements();

                IconFrame temp;
                Image tempImage;
                while (e.hasMoreElements())
                {
                    temp =  (IconFrame)e.nextElement();
                    // Each frame is scaled to the same computed size, and its icon is replaced
                    // with the scaled image.
                    tempImage = Clock.scaleImage(temp.getIcon(), height, width);
                    temp.setIcon(tempImage);
                    
                }
            }
        }
    }

}
