package lanbeto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import utils.Linkify;

public class AboutDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * Конструктор для создания окна "О программе..."
	 */
	public AboutDialog(JFrame jfMainWin) {
		super(jfMainWin, true);

		setTitle(LanbeTo.getMessage("display.controls.about"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(10, 0));
		
		JLabel banner = new JLabel("");
		// The banner is loaded from the classpath, so the image must be packaged at this path.
		banner.setIcon(new ImageIcon(AboutDialog.class.getResource("/images/LanbeToBanner.png")));
		contentPanel.add(banner, BorderLayout.WEST);
		
		JPanel jpInfo = new JPanel();
		contentPanel.add(jpInfo, BorderLayout.CENTER);
		jpInfo.setLayout(new BoxLayout(jpInfo, BoxLayout.Y_AXIS));
		
		Component verticalStrut = Box.createVerticalStrut(5);
		jpInfo.add(verticalStrut);

		JLabel jlLanbeTo = new JLabel("Perfect Player 1.0.7");
		jpInfo.add(jlLanbeTo);
		
		JLabel jlAuthor = new JLabel(LanbeTo.getMessage("aboutDialog.author"));
		jpInfo.add(jlAuthor);
		
		Component verticalGlue = Box.createVerticalGlue();
		jpInfo.add(verticalGlue);
		
		// Home page link
		Linkify lnkHomePage = new Linkify();
		lnkHomePage.setURL(LanbeTo.getMessage("aboutDialog.homePage"), "http://homepage.example");
		jpInfo.add(lnkHomePage);

		JLabel jlCopyright = new JLabel("©2014. Freeware");
		jpInfo.add(jlCopyright);
		
		Component verticalStrut1 = Box.createVerticalStrut(5);
		jpInfo.add(verticalStrut1);
		
		// Init panel with buttons
		JPanel panel = new JPanel();
		// BoxLayout stretches children up to their maximum size; capping the height at 50 keeps
		// the button row from growing.
		panel.setMaximumSize(new Dimension(32767, 50));
		// JLabels default to left alignment while a JPanel defaults to centre; matching them keeps
		// the column edges lined up in BoxLayout.
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		jpInfo.add(panel);

		panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5)); // Right-aligned flow layout
			// Add OK button
			JButton okButton = new JButton("OK");
			panel.add(okButton);
			okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						dispose();
					}
			});

			okButton.setActionCommand("OK");
			// As the default button, OK also fires on Enter.
			getRootPane().setDefaultButton(okButton);
			
		// Set not resizable
		setResizable(false);
			
		this.pack();
		// pack sets the height from the content, and the width is then fixed at 500.
		this.setSize(500, this.getSize().height);
		setLocationRelativeTo(jfMainWin); // Set location
	}
}
