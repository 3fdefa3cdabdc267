/*
 * Shows a small dialog that counts elapsed seconds, with start/stop, reset and hide buttons. A
 * Swing Timer fires every 1000 ms and calls actionPerformed, which increments time and redraws the
 * label through displayTime. start and stop switch the timer on and off, and reset stays disabled
 * while it runs. reset stops the timer before setting the count to zero.
 */
package sudoku;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

class SudokuTimer extends JDialog implements ActionListener {
	/**
	 * Seconds elapsed, counted as one per timer tick.
	 */
	int time = 0;
	Timer timer = new Timer(1000, this);
	JLabel label = new JLabel("Elapsed time = 00:00:00");
	final JButton startStopButton = new JButton("Start");
	/**
	 * Size of the button while it reads Start; start reapplies it so the change to Stop does not
	 * resize the button.
	 */
	final Dimension startStopButtonSize =
			startStopButton.getPreferredSize();
	final JButton resetButton = new JButton("Reset");
	final JButton closeButton = new JButton("Hide");

	SudokuTimer(JFrame frame) {
		super(frame, "Timer");
		setLayout(new BoxLayout(this.getContentPane(),
				BoxLayout.Y_AXIS));
		addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent event) {
				// Closing the window disposes the dialog, while Hide only makes it invisible.
				dispose();
			}
		});
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		label.setFont(label.getFont().deriveFont(16f));
		add(label);
		JPanel panel = new JPanel(new FlowLayout());
		startStopButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(timer.isRunning()) stop();
				else start();
			}
		});
		panel.add(startStopButton);
		resetButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {reset();}
		});
		panel.add(resetButton);
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {setVisible(false);}
		});
		panel.add(closeButton);
		add(panel);
		this.setLocation(500, 200);
		this.pack();
	}

	// Called every second by the Timer 'timer'
	public void actionPerformed(ActionEvent evt) {
		time++;
		displayTime();
	}

	void start() {
		startStopButton.setText("Stop");
		startStopButton.setPreferredSize(startStopButtonSize);
		// Reset stays disabled while the timer runs, so the count can only be set to zero after
		// stop.
		resetButton.setEnabled(false);
		timer.start();
	}

	void stop() {
		timer.stop();
		startStopButton.setText("Start");
		resetButton.setEnabled(true);
	}

	void reset() {
		stop();
		time = 0;
		displayTime();
	}

	// Format and display the time, for example "Elapsed time = 01:02:15"
	void displayTime() {
		int hours, minutes, seconds;
		// For time=3735: 3735/3600 gives 1 hour, 135/60 gives 2 minutes and 3735%60 gives 15
		// seconds.
		hours = time / 3600;
		minutes = (time % 3600) / 60;
		seconds = time % 60;

		StringBuilder sb = new StringBuilder("Elapsed time = ");
		// Each part gets a leading zero below 10; hours have no upper limit, so 100 or more print
		// in full.
		if(hours < 10) sb.append("0");
		sb.append(hours + ":");
		if(minutes < 10) sb.append("0");
		sb.append(minutes + ":");
		if(seconds < 10) sb.append("0");
		sb.append(seconds);

		label.setText(sb.toString());
	}

}
