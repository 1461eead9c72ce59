/*
 * Builds Swing buttons and check boxes from classpath icons. It also loads two images from
 * classpath resources once, when the class initialises, and serves them through
 * getDefaultStreamImages and getDefaultStreamImage.
 */
package com.lanlazo.studio.chart.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;

public class GUIUtil {

	static List<Image> streamImages = new ArrayList<Image>();
	
	static {
		// A missing resource gives a null stream, and reading it throws. The exception is only
		// printed, so the list can hold fewer than two images, and getDefaultStreamImage throws
		// when the list is empty.
		try {
			Toolkit tk = Toolkit.getDefaultToolkit();
			InputStream in1 = GUIUtil.class.getResourceAsStream("/capital1.png");
			InputStream in2 = GUIUtil.class.getResourceAsStream("/capital2.png");
			streamImages.add(tk.createImage(getBytesFromIS(in1)));
			streamImages.add(tk.createImage(getBytesFromIS(in2)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static byte[] getBytesFromIS(InputStream in) throws Exception{
		List<Byte> temp = new ArrayList<Byte>();
		byte[] buf = new byte[1024];
		int len = 0;
		// Copies the stream byte by byte into a list until end of stream, then unboxes the list
		// into an array. The stream is closed only when reading ends without error.
		while((len = in.read(buf))>0){
			for(int i = 0;i < len;i++){
				temp.add(buf[i]);
			}
		}
		in.close();
		byte[] returnValue = new byte[temp.size()];
		for(int j = 0;j < returnValue.length;j++){
			returnValue[j] = temp.get(j);
		}
		return returnValue;
	}

    private GUIUtil() {
        // No constructing allowed
    }

    /**
     * 创建按钮
     * 
     * @param gif
     * @param tooltip
     */
    public static JButton createButton(String gif, String tooltip) {
        URL url = GUIUtil.class.getResource(gif);
        JButton button;
        // A path that finds no resource yields a text button that shows the tooltip text instead
        // of an icon.
        if (url == null) {
            button = new JButton();
            button.setText(tooltip);
        } else {
            Icon icon = new ImageIcon(url);
            button = new JButton(icon);
            button.setToolTipText(tooltip);
        }
        return button;
    }

    /**
     * 创建复选框按钮
     * 
     * @param name
     */
    public static JCheckBox createCheckBox(String name) {
        return new JCheckBox(name);
    }
    
	public static List<Image> getDefaultStreamImages() {
		// Returns the shared list itself, so a caller's changes are seen by every other caller.
		return streamImages;
	}
	
	public static Image getDefaultStreamImage() {
		return streamImages.get(0);
	}
}
