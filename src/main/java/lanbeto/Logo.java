/*
 * Label that shows a logo image scaled to fit its 150x150 area and briefly overlays the image's
 * pixel size. setLogoIcon loads a file through loadLogoIcon, sets a scaled copy as the icon and
 * passes the size text to showInfo. showInfo sets the shared info and showInfo fields, and
 * paintComponent draws the overlay while the flag is set, until the one-shot timer clears it.
 */
package lanbeto;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Logo extends JLabel
{
	private String info = null;
	private Timer timer = null;
	private boolean showInfo = false;
	private Color bckColorA = new Color(225, 240, 245); 
	private Color frgColorA = new Color( 96,  96,  96);

	public Logo()
	{
		setSize(new Dimension( 150, 150));
		setPreferredSize(new Dimension(150, 150));
		// One-shot 3 s timer that hides the overlay; showInfo restarts it, so each new message
		// stays for a full 3 s.
		timer = new Timer(3000,new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showInfo = false;
				repaint();
			}
		});
		timer.setRepeats(false);
	}
	public void showInfo(String info)
	{
		this.info = info;
		if (info==null)
		{
			showInfo = false;
			repaint();
		}
		else
		{
			showInfo = true;
			repaint();
			timer.restart();
		}
	}
	
	/**
	 * Отрисовывает информацию о размере изображения.
	 */
	@Override
	public void paintComponent(Graphics g)		
	{
		super.paintComponent(g);
		if (showInfo)
		{
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			// Places the box 14 px above the bottom edge. For example, height 150 and font height
			// 16 give yOffset 120, so the box spans 120 to 138.
			int yOffset = this.getHeight()-g.getFontMetrics().getHeight() - 14;
			int infoWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(),info);
			int x = (getWidth()-infoWidth)/2;
			int y = yOffset + g.getFontMetrics().getAscent() + 1;
			g.setColor(bckColorA);
			g.fillRoundRect(x-7,yOffset,infoWidth+12,g.getFontMetrics().getHeight()+2,8,8);
			g.setColor(frgColorA);
			g.drawRoundRect(x-7,yOffset,infoWidth+12,g.getFontMetrics().getHeight()+2,8,8);
			g.setColor(Color.black);
			g.drawString(info,x,y);
		}
	}
	public BufferedImage setLogoIcon(String filename)
	{
		BufferedImage biLogo = loadLogoIcon(filename,true);
		if (biLogo==null)
		{
			this.setIcon(null);
			showInfo(null);
			return null;
		}
		else
		{
			int width = biLogo.getWidth();
			int height = biLogo.getHeight();
			showInfo(width+"x"+height+" (px)");
			int type = BufferedImage.TYPE_INT_ARGB;

			// The icon is 6 px smaller than the label on each axis, so the label must be wider and
			// taller than 6 px or BufferedImage rejects the size.
			BufferedImage resizedLogo = new BufferedImage(getWidth()-6,getHeight()-6, type);
			Graphics2D g = resizedLogo.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
			// Keeps the aspect ratio and centres the image on the short side. For a 300x150 image
			// in a 150x150 label, the y offset is 150*150/300/2 = 37, the drawn height is
			// 150*150/300-6 = 69 and the width is 144.
			if (width>height)
			{
				g.drawImage(biLogo,0,getHeight()*(width-height)/width/2,getWidth()-6,getHeight()*height/width-6,null);
			}
			else
			{
				g.drawImage(biLogo,getWidth()*(height-width)/height/2,0,getWidth()*width/height-6,getHeight()-6,null);
			}
			g.dispose();
		
			ImageIcon iiLogo = new ImageIcon(resizedLogo);
			this.setIcon(iiLogo);
			
			// Returns the unscaled image, not the icon copy.
			return biLogo;
		}
	}
	
	/**
	 * Returns null for a null name, for a file ImageIO has no reader for, or when reading throws
	 * IOException; logErrors only adds a line to standard output.
	 */
	public static BufferedImage loadLogoIcon(String filename, boolean logErrors)
	{
		if (filename==null) return null;
		try 
		{
			BufferedImage biLogo = ImageIO.read(new File(filename));
			if (biLogo!=null)
			{
				return biLogo;
			}
			else
			{
				if (logErrors) System.out.println(filename+" cannot load.");
				return null;
			}
		}
		catch (IOException ioe) 
		{
			if (logErrors) System.out.println(filename+" is not image.");
			return null;
		}
	}
}
