import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    /**
     * sprite's image
     */
    private Image image = null;
    
    
    /**
     * its x, y, width, height are in every 4 fellow elements’ index i
     */
    private short[] regions = null;

    /**
     * four input parameter :
     * first is regionIndex
     * the second is Displayed state:normal or HFlip or VFlip or HVFlip
     * third is offx
     * fourth is offy
     */
    private short[][] frames = null;
    /**
     * two input parameter:frameIndex and Duration
     */
    private short[][] sequences = null;
    short[] sequenceLengths = null;

    /**
     * four values per frame, read as bytes
     */
    private short[][] frameBounds = null;
    /**
     * four optional values per frame
     */
    private short[][] frameOffsets = null;
    
	private int[][] frameColors = null;

    
    /**
     * Load sprite using the name given
     * @param sourceImage image used when paletteIndex is -1
     * @param name
     * @param paletteIndex palette to apply, or -1
     */

    public final void load( Image sourceImage,String name,byte paletteIndex) throws IOException {

        if (paletteIndex == -1)
        {
            image = sourceImage;
        }
        else
        {
            image = loadImage(new StringBuffer("/").append(name).append(".png").toString(), paletteIndex);
        }


        DataInputStream in = new DataInputStream(Checks.openResource(getClass(), new StringBuffer("/").append(name).append(".bin").toString()));

        // The first two bytes of the .bin file are not used.
        in.skip(2);
        short regionSize = in.readShort();
        // Four shorts per region (x, y, width, height), so 3 regions need 12 entries.
        regions = new short[regionSize << 2];
        for (int i = 0; i < regionSize << 2; ++i) {
            regions[i] = in.readShort();
        }
        short size;
        size = in.readShort();
        frameBounds = new short[size][4];
        frameOffsets = new short[size][4];
        frames = new short[size][];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < 4; ++j) {
                 // Bounds are stored as signed bytes, so each one ranges from -128 to 127.
                 frameBounds[i][j] = in.readByte();
            }
            byte b = in.readByte();
            // The offsets block is present only when this flag byte is 1; otherwise the frame's
            // offsets stay zero.
            if (b==1)
            {
                for (int j = 0; j < 4; ++j) {
                        frameOffsets[i][j] = in.readShort();
                }
            }
            short frameSize = in.readShort();
            // Each frame part is four shorts: region index, flip mode, x offset, y offset.
            frames[i] = new short[frameSize << 2];
            for (int j = 0; j < frameSize << 2; ++j) {
                frames[i][j] = in.readShort();
            }
        }
        
        size = in.readShort();
        // Colour entries are allocated per sequence, not per frame; a sequence without the flag
        // keeps four zeros.
        frameColors = new int[size][4];
        
        sequences = new short[size][];
        sequenceLengths = new short[size];
        for (int i = 0; i < size; ++i) {

                byte b = in.readByte();
                if (b==1)
                {
                    for (int j = 0; j < 4; ++j) {
                            frameColors[i][j] = in.readInt();
                    }
                }

                short seqSize = in.readShort();
                sequenceLengths[i] = seqSize;
                // Each sequence step is a pair of shorts (frame index, duration), so 5 steps need
                // 10 entries.
                sequences[i] = new short[seqSize << 1];
                for (int j = 0; j < seqSize << 1; ++j) {
                    sequences[i][j] = in.readShort();
                }
        }

        in.close();
    }

    /*
     * Duration of the given frame of a sequence, or -1.
     */
    public final int getSequenceDuration(int sequence, int frame) {
        if (sequence < 0 || sequence >= sequenceLengths.length ) {
            return -1;
        }
        if (frame < 0 || frame >= sequenceLengths[sequence]) {
            return -1;
        }
        // Step n has its duration at index 2n+1; for step 2 that is index 5.
        return sequences[sequence][(frame << 1) + 1];
    }
    
    // Frame index of the given frame of a sequence, or -1.
    public final int getSequenceFrame(int sequence, int frame) {
        if (sequence < 0 || sequence >= sequenceLengths.length ) {
            return -1;
        }
        
        if (frame < 0 || frame >= sequenceLengths[sequence]) {
            return -1;
        }

        return sequences[sequence][frame << 1];
    }
    
    /**
     * Paints given frame owned by sprite.
     * @param graphics graphics context.
     * @param x frame position X.
     * @param y frame position Y.
     * @param frame frame index.
     * @param hFlip flip horizontally.
     * @param vFlip flip vertically.
     */
    public final void paintFrame(Graphics graphics, int x, int y, int frame, boolean hFlip, boolean vFlip) {
        
        if (frame < 0 || frame >= frames.length) {
            System.out.println(" frameIndex error");
            return;
        }
        int offsetX, offsetY;
        boolean horizontalFlip, verticalFlip;
        short[] data = frames[frame];
        short regionId, px, py, width, height;
        for (int i = 0; i < data.length; i += 4) {
            regionId = data[i];
            offsetX = data[i + 2];
            offsetY = data[i + 3];
			
            horizontalFlip= hFlip;
            verticalFlip = vFlip;
            px = regions[(regionId << 2)];
            py = regions[(regionId << 2) + 1];
            width = regions[(regionId << 2) + 2];
            height = regions[(regionId << 2) + 3];
			
            // Under a caller flip the part's offset is mirrored around the anchor.
            int anchorX = hFlip ? x - offsetX : x + offsetX;
            int anchorY = vFlip ? y - offsetY : y + offsetY;
			// Flip modes 1 to 3 toggle the horizontal flip, the vertical flip or both on top of
			// the caller's flips.
			if(data[i + 1] == 1){
                horizontalFlip = !hFlip;
            }
            if(data[i + 1] == 2){
            verticalFlip = !vFlip;
            }
            if(data[i + 1] == 3){
            horizontalFlip = !horizontalFlip;
            verticalFlip = !verticalFlip;
            }
            int align =0;
            if(data[i + 1] == 4)
            {
                align = 5; // rotate 90
                // Mode 4 sets rotation but is overridden below if any flip is in effect.
                anchorX -= height;
            }
            if(horizontalFlip && verticalFlip)
            {
                align = 3; // rotate 180
                // A flipped region is drawn from its opposite edge, so the anchor moves back by
                // the region size to keep the same box.
                anchorX -= width;
                anchorY -= height;
            } else if(horizontalFlip) {
                align = 2; // mirror
                anchorX -= width;
            }
            else if(verticalFlip)
            {
                align = 1; // mirror and rotate 180
                anchorY -= height;
            }
            
            // The clip is reset for every part, so it stays on the last part's box after the call;
            // a part turned 90 degrees covers height by width.
            graphics.setClip(anchorX,anchorY,align == 5 ? height : width,align == 5 ? width : height);
            graphics.drawRegion(image, px, py, width, height, align, anchorX, anchorY, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    
    
    
    private int[][] palette = {{10718925,8283313},{9163858,6931493}};
    private static int[] crcTable;
    static {
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 8; --k >= 0; )
                if (0 == (c & 1))
                        c = c >>> 1;
                else
                        c = 0xedb88320 ^ (c >>> 1);
            crcTable[n] = c;
        }
    }

    // Recolours two palette entries of the PNG and recomputes the palette chunk's CRC.
    private Image loadImage(String imagePath, int paletteIndex){

        byte[] data = readResource(imagePath);
        // Palette entries are read from offset 41 onward, and the palette length is taken from
        // byte 36, so this assumes a PNG whose palette chunk comes first and is shorter than 128
        // bytes.
        int index = 41;
        int size = data[36];
        for (int i =0;i<size;i=i+3){

            if (data[index] == (byte)0x8e && data[index+1] == (byte)0xce && data[index+2] == (byte)0xbf)
            {
                data[index] = (byte)(palette[paletteIndex][0] >> 16 );
                data[index+1] = (byte)(palette[paletteIndex][0] >> 8 );
                data[index+2] = (byte)palette[paletteIndex][0];
            }
			if(data[index] == (byte)0x64 && data[index+1] == (byte)0xb2 && data[index+2] == (byte)0xa0){
					data[index] = (byte)(palette[paletteIndex][1] >> 16 );
                data[index+1] = (byte)(palette[paletteIndex][1] >> 8 );
                data[index+2] = (byte)palette[paletteIndex][1];
			}

            index = index +3;
        }

        // Steps back to the chunk type field: the CRC covers the 4 type bytes plus all palette
        // bytes.
        int pos = index - (size+4);

        // Standard CRC-32 using the table built above; the result is written big-endian right
        // after the palette data.
        int crc = 0xffffffff;
        int ncnt = size+4;
        while (--ncnt >= 0)
            crc = crcTable[(crc ^ data[pos++]) & 0xff] ^ (crc >>> 8);
        crc = ~crc & 0xffffffff;

        pos = index;
        data[pos+3] = (byte)crc;
        crc >>>= 8;
        data[pos+2] = (byte)crc;
        crc >>>= 8;
        data[pos+1] = (byte)crc;
        crc >>>= 8;
        data[pos  ] = (byte)crc;
        return Image.createImage(data, 0, data.length);
    }


    private byte[] readResource(String imagePath){

        DataInputStream dis = null;
        byte[] result = null;
        try {
            InputStream is = Checks.openResource( getClass(),imagePath );
            dis = new DataInputStream(is);
            // Reads in 10 KB steps until the end of the stream, so larger files come whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[10240];
            int length;
            while ((length = dis.read(buf)) > 0) out.write(buf, 0, length);
            result = out.toByteArray();
            dis.close();
            System.gc();
        }
        catch (Exception e)
        {
            System.out.println("ERROR: "+e);
        }
        // Returns null if opening or reading fails.
        return result;

    }

}
