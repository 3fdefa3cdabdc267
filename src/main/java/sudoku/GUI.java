/*
 * Builds the Swing window for a 9x9 Sudoku: a frame with menus, a message label at the bottom and
 * a custom-painted board, all wired to a Sudoku client that owns the board, the undo stack and the
 * solving operations. Pressing on a DisplayCell opens a 3x3 digit popup laid exactly over that
 * cell. Releasing over a popup item either commits that digit or toggles its annotation bit, after
 * pushing a board clone for undo. Menu actions call client methods, then set the enabled state of
 * Save and Undo, repaint and, if the option is on, rerun the consistency check. Painting reads
 * client.board afresh on every pass, so a repaint is enough to show any board change.
 */
package sudoku;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Holds the shared components and view state; the nested classes are inner classes, so they read
 * frame, display, client and the menu items directly.
 */
public class GUI{

// Data members

final JFrame frame = new JFrame("CS211 Sudoku");
/**
 * Created near the end of the constructor; message and clearMessage write into it.
 */
final JLabel messageArea;
/**
 * Indexed [x][y], column first, and filled by Display's constructor.
 */
final DisplayCell[][] cells = new DisplayCell[9][9];
/**
 * One checkbox per entry of Heuristic.heuristics, in the same order, so index i pairs with
 * Heuristic.heuristics.elementAt(i) when the tag mask is built.
 */
final JCheckBox[] heuristics = new JCheckBox[Heuristic.heuristics.size()];
final SudokuTimer timer = new SudokuTimer(frame);
/**
 * Shared by Open, Save and Save As; its selected file also serves as the current path that Save
 * writes to.
 */
final JFileChooser fileChooser = new JFileChooser();
final JMenu fileMenu = new JMenu ("File");
final JMenuItem saveItem  = new JMenuItem ("Save");
final JMenuItem saveAsItem = new JMenuItem ("Save As...");
/**
 * Enabled after actions that may push onto the undo stack, and disabled once a pop, Open, Reset or
 * Roll back leaves the stack empty.
 */
final JMenuItem undoItem = new JMenuItem("Undo");
/**
 * When selected, commits and most board-changing menu actions call client.checkConsistency
 * afterwards.
 */
final JCheckBoxMenuItem checkConsistency = new JCheckBoxMenuItem("Always Check Consistency");
/**
 * Read by Display.paint to shade cells of digits that are placed nine times.
 */
final JCheckBoxMenuItem showCompleted = new JCheckBoxMenuItem("Show Completed Digits");
final Sudoku client;
final Display display;
/**
 * Its action commands are Difficulty constant names, so New turns the selection into an enum with
 * Difficulty.valueOf.
 */
ButtonGroup difficultyGroup; // : ButtonGroup
/**
 * When true, every uncommitted cell shows its possibilities and a right press opens the popup;
 * when false, only a cell held under a right press shows them.
 */
boolean showAllAnnotations = true; // : boolean
/**
 * Replaced in Display's constructor by an ARGB copy, whose pixels ColorRadioButton later rewrites.
 */
BufferedImage logo = null;
/**
 * Row-major ARGB pixels of the logo, width*height long, reused as the buffer for each recoloring.
 */
int[] pixels;
/**
 * Red channel (0-255) of each original logo pixel, used as the weight toward the background color
 * when recoloring.
 */
int[] gradients;

// Nested classes

class ColorRadioButton extends JRadioButtonMenuItem implements ActionListener{
  Color background; // : Color
  Color foreground; // : Color
  /**
   * The action command is the label itself, which is how actionPerformed recognises the custom
   * entry; that entry gets no icon until colors are picked.
   */
  ColorRadioButton(String s, Color b, Color f){
    super(s);
    background = b;
    foreground = f;
    setActionCommand(s);
    addActionListener(this);
    if (!s.equals("Custom...")) setIcon(createIcon(b,f));
  }
  /**
   * Draws a 12x12 swatch filled with the background, crossed by a foreground plus: a 2-pixel
   * vertical bar at x 5-6 and a horizontal bar at y 5-6.
   */
  Icon createIcon(Color background, Color foreground){
    Image image = new BufferedImage(12,12,BufferedImage.TYPE_INT_RGB);
    Graphics graphics = image.getGraphics();
    graphics.setColor(background);
    graphics.fillRect(0,0,12,12);
    graphics.setColor(foreground);
    graphics.fillRect(5,0,2,12);
    graphics.fillRect(0,5,12,2);
    return new ImageIcon(image);
  }
  /**
   * For the custom entry, two color dialogs are shown, and cancelling either returns before the
   * display or the stored colors change.
   */
  public void actionPerformed(ActionEvent e){
    if (e.getActionCommand().equals("Custom...")){
      Color bc = JColorChooser.showDialog(frame,"Choose Background Color",display.getBackground());
      if (bc == null) return;
      Color fc = JColorChooser.showDialog(frame,"Choose Foreground Color",display.getForeground());
      if (fc == null) return;
      background = bc;
      foreground = fc;
      setIcon(createIcon(bc,fc));
    }
    display.setBackground(background);
    display.setForeground(foreground);
    // Create new logo
    for (int i=0; i<pixels.length; i++){
      int r = (gradients[i] * background.getRed()   + (255-gradients[i]) * foreground.getRed())  /255;
      int g = (gradients[i] * background.getGreen() + (255-gradients[i]) * foreground.getGreen())/255;
      int b = (gradients[i] * background.getBlue()  + (255-gradients[i]) * foreground.getBlue()) /255;
      pixels[i] = new Color(r,g,b).getRGB();
    }
    // Writes the whole buffer back, with the image width as scanline stride.
    logo.setRGB(0,0,logo.getWidth(),logo.getHeight(),pixels,0,logo.getWidth());
    // Create new mixed color
    int r = ((255-Display.GRADIENT)*background.getRed()   + Display.GRADIENT*foreground.getRed())  /255;
    int g = ((255-Display.GRADIENT)*background.getGreen() + Display.GRADIENT*foreground.getGreen())/255;
    int b = ((255-Display.GRADIENT)*background.getBlue()  + Display.GRADIENT*foreground.getBlue()) /255;
    // White on black gives 239, the value Display starts with.
    display.mixedColor = new Color(r,g,b);
    // Create new completed color
    r = ((255-Display.COMPLETED_GRADIENT)*background.getRed()   + Display.COMPLETED_GRADIENT*foreground.getRed())  /255;
    g = ((255-Display.COMPLETED_GRADIENT)*background.getGreen() + Display.COMPLETED_GRADIENT*foreground.getGreen())/255;
    b = ((255-Display.COMPLETED_GRADIENT)*background.getBlue()  + Display.COMPLETED_GRADIENT*foreground.getBlue()) /255;
    display.completedColor = new Color(r,g,b);
  }
}

/**
 * Transparent 51x51 grid panel that handles mouse input for one square; its digits and annotations
 * are painted by draw, which Display.drawGrid calls.
 */
class DisplayCell extends JPanel implements MouseListener{
  static final int SIZE = 51;
  /**
   * Index 0 is blank and index k+1 is digit k+1, so draw maps a 0-based value to its character and
   * an uncommitted cell to a blank.
   */
  final char[] digits = {' ','1','2','3','4','5','6','7','8','9'};
  /**
   * Set by a right press while annotations are hidden, so only this cell shows its possibilities
   * until the release clears it.
   */
  boolean showPossibilities = false; // : boolean
  int x, y;                    // : int
  DisplayCell(int x, int y){
    this.x = x;
    this.y = y;
    addMouseListener(this);
    setPreferredSize(new Dimension(SIZE,SIZE));
    setOpaque(false);
  }
  /**
   * Screen position of the cell, found by adding the frame position, the root pane offset, the
   * menu bar height, puzzlePanel's offset and the cell's offset; the popup is a separate window,
   * so it needs screen coordinates.
   */
  Point getAbsoluteLocation(){
    int x = frame.getX() + frame.getRootPane().getX() + display.puzzlePanel.getX() + getX();
    int y = frame.getY() + frame.getRootPane().getY() + display.puzzlePanel.getY() + frame.getJMenuBar().getHeight() + getY();
    return new Point(x,y);
  }
  /**
   * Left press on an uncommitted cell opens the popup; right press highlights every copy of a
   * committed digit, or opens the popup or shows the cell's own possibilities for an uncommitted
   * cell.
   */
  public void mousePressed(MouseEvent e){
    display.popupButton = e.getButton();
    // A press's isMetaDown is false even for the right button, so the button is read instead.
    if (display.popupButton == MouseEvent.BUTTON3){
      // Right click
      if (client.board.cell(x,y).committed) display.invertColor = client.board.cell(x,y).value();
      else{
        if (showAllAnnotations){
          display.popup.setLocation(getAbsoluteLocation());
          display.popup.setVisible(true);
          display.popupCell = this;
        }else showPossibilities = true;
      }
    }else if (!client.board.cell(x,y).committed){
      // Left click
      display.popup.setLocation(getAbsoluteLocation());
      display.popup.setVisible(true);
      display.popupCell = this;
    }
    display.repaint();
  }
  /**
   * The release arrives at the pressed cell with coordinates relative to it, and since the 51x51
   * popup covers the cell exactly, getMenuItem can turn those coordinates into a popup item.
   */
  public void mouseReleased(MouseEvent e){
    PopupMenuItem c = getMenuItem(e);
    if (c != null){
      // Guards releases where no popup was opened, such as those after a right press on a
      // committed cell.
      if (display.popupCell == null) return;
      Cell cell = client.board.cell(display.popupCell.x,display.popupCell.y);
      if (cell.committed) throw new Error("Cell already committed");
      // The clone is pushed before any change, so Undo restores the board as it was before this
      // edit.
      client.undoStack.push(client.board.clone());
      undoItem.setEnabled(true);
      if (e.isMetaDown()){
        // Right click
        int b = 1 << c.value;
        if ((cell.possible & b) != 0) cell.possible &= ~b;
        else                          cell.possible |=  b;
      }else{
        // Left click
        cell.commit(c.value);
        // Solve.commit receives the board and the newly committed cell; isSolution can throw
        // InconsistencyException, which is reported as not a solution, while a plain false leaves
        // the message as it is.
        Solve.commit(client.board,cell);
        if (checkConsistency.isSelected()) client.checkConsistency();
        try{
          if (Solve.isSolution(client.board)){
            timer.stop();
            message("Congratulations!");
          }
        }catch (InconsistencyException ie){
          message("Not a solution");
        }
      }
    }
    // This cleanup runs on every release, including one outside the cell, so the popup, the digit
    // highlight and the temporary possibilities never outlast the button press.
    display.popup.setVisible(false);
    display.popupCell = null;
    showPossibilities = false;
    display.invertColor = -1;
    display.repaint();
  }
  public void mouseEntered(MouseEvent e){}
  public void mouseExited (MouseEvent e){}
  public void mouseClicked(MouseEvent e){}
  /**
   * Maps a cell-local point to item 3*row+col with 17-pixel items; for example x=20, y=40 gives
   * row 2, col 1, i=7, the item labelled 8. Points outside 0-50 or with no open popup give null.
   */
  PopupMenuItem getMenuItem(MouseEvent e){ // : PopupMenuItem
    int x = e.getX(), y = e.getY();
    if (display.popupCell == null) return null;
    if (x < 0 || x >= SIZE) return null;
    if (y < 0 || y >= SIZE) return null;
    int i = 3*(y/PopupMenuItem.SIZE) + x/PopupMenuItem.SIZE;
    if (i < 0 || i > 8) throw new Error("No such menu item "+i);
    PopupMenuItem c = display.popup.popupMenuItems[i];
    // The array is filled in value order, so item i must carry value i.
    if (c.value != i) throw new Error("No such menu item "+i);
    return c;
  }
  /**
   * Coordinates are in Display's space, with margin as the grid's top-left; text is drawn in the
   * background color when the square was filled with the foreground by the invert highlight.
   */
  public void draw(Graphics graphics, int margin){
    int xOffset = x*SIZE+margin+14;
    int yOffset = (y+1)*SIZE+margin-10;
    if (client.board.cell(x,y).committed && display.invertColor > -1 && client.board.cell(x,y).value() == display.invertColor) graphics.setColor(display.getBackground());
    else graphics.setColor(display.getForeground());
    // Digit z is possible when bit z-1 is set; possible = 0b101 builds "1 3" padded to nine
    // characters, drawn in a 3x3 layout with 17-pixel columns and 15-pixel rows.
    if (!client.board.cell(x,y).committed && (showPossibilities || showAllAnnotations)){
      StringBuilder s = new StringBuilder();
      int b = 1;
      for (int z=1; z<10; z++){
        s.append((client.board.cell(x,y).possible & b) == b ? String.valueOf(z) : " ");
        b <<= 1;
      } 
      char cr[] = s.toString().toCharArray();
      graphics.setFont(display.smallFont);
      xOffset = x*SIZE + margin + 4;
      yOffset = y*SIZE + margin + 14;
      graphics.drawChars(cr,0,1,xOffset   ,yOffset   );
      graphics.drawChars(cr,1,1,xOffset+17,yOffset   );
      graphics.drawChars(cr,2,1,xOffset+34,yOffset   );
      graphics.drawChars(cr,3,1,xOffset   ,yOffset+15);
      graphics.drawChars(cr,4,1,xOffset+17,yOffset+15);
      graphics.drawChars(cr,5,1,xOffset+34,yOffset+15);
      graphics.drawChars(cr,6,1,xOffset   ,yOffset+30);
      graphics.drawChars(cr,7,1,xOffset+17,yOffset+30);
      graphics.drawChars(cr,8,1,xOffset+34,yOffset+30);
    }else{
      graphics.setFont(display.bigFont);
      ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
      // Committed value v draws digits[v+1]; an uncommitted cell with annotations hidden draws the
      // blank at index 0.
      int c = client.board.cell(x,y).committed ? client.board.cell(x,y).value()+1 : 0;
      graphics.drawChars(digits,c,1,xOffset,yOffset);
    }
  }
}

/**
 * Board panel: four transparent margin panels surround the 9x9 grid of DisplayCells, and paint
 * draws the shading, logo, lines and digits over them.
 */
class Display extends JPanel{

  static final int SIZE = 51;
  /**
   * Width of each border strip; the logo is drawn inside the top strip.
   */
  static final int MARGIN = 5 + 56;
  static final int MAJOR_THICKNESS = 4;
  static final int MINOR_THICKNESS = 2;
  /**
   * Weight out of 255 toward the foreground for mixedColor, which shades alternate boxes.
   */
  static final int GRADIENT = 16;
  /**
   * Heavier weight for completedColor, used for finished digits and for the popup hover.
   */
  static final int COMPLETED_GRADIENT = 64;
  final Font bigFont = new Font("SansSerif", Font.PLAIN, 42);
  final Font smallFont = new Font("Monospaced", Font.PLAIN, 12);
  final JPanel puzzlePanel = new JPanel(new GridLayout(9,9,0,0));
  /**
   * One popup shared by all cells; popupCell names the cell it was opened for and is null while it
   * is closed.
   */
  final PopupMenu popup;             // : PopupMenu
  boolean showPossibilities;        // : boolean
  DisplayCell popupCell;             // : DisplayCell
  int popupButton;                  // : int
  int invertColor;                  // : int ( -1: none; 0-8: digit value )
  /**
   * Cells filled with the foreground for a moment; the hint timer sets this back to null.
   */
  Cell[] hint;                       // : Cell[]
  Color mixedColor;                 // : Color
  Color completedColor;             // : Color

  Display(){
    super(new BorderLayout());
    popup = new PopupMenu();
    showPossibilities = false;
    invertColor = -1;
    hint = null;
    JPanel panel;
    panel = new JPanel();
    panel.setPreferredSize(new Dimension(MARGIN,9*SIZE));
    panel.setOpaque(false);
    add(panel,BorderLayout.EAST);
    panel = new JPanel();
    panel.setPreferredSize(new Dimension(9*SIZE+2*MARGIN,MARGIN));
    panel.setOpaque(false);
    add(panel,BorderLayout.NORTH);
    panel = new JPanel();
    panel.setPreferredSize(new Dimension(MARGIN,9*SIZE));
    panel.setOpaque(false);
    add(panel,BorderLayout.WEST);
    panel = new JPanel();
    panel.setPreferredSize(new Dimension(9*SIZE+2*MARGIN,MARGIN));
    panel.setOpaque(false);
    add(panel,BorderLayout.SOUTH);
    puzzlePanel.setPreferredSize(new Dimension(9*SIZE,9*SIZE));
    puzzlePanel.setOpaque(false);
    add(puzzlePanel,BorderLayout.CENTER);
    // Create grid
    for (int y=0; y<9; y++) for (int x=0; x<9; x++){
      cells[x][y] = new DisplayCell(x,y);
      puzzlePanel.add(cells[x][y]);
    }
    // Read in the Sudoku logo and set up the gradients
    try{
      // The logo is loaded through the class loader, and any failure becomes an Error, so the
      // display cannot exist without it.
      ClassLoader cl = this.getClass().getClassLoader();
      logo = ImageIO.read(cl.getResourceAsStream("resources/Sudoku.gif"));
    }catch (Exception e){ throw new Error("Cannot find logo"); }
    int w = logo.getWidth();
    int h = logo.getHeight();
    pixels = logo.getRGB(0,0,w,h,new int[h*w],0,w);
    // Copying into an ARGB image lets later setRGB calls store any blended color, whatever color
    // model the loaded image had.
    logo = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
    logo.setRGB(0,0,w,h,pixels,0,w);
    gradients = new int[h*w];
    ColorModel colorModel = logo.getColorModel();
    // The red channel of each original pixel becomes that pixel's gradient weight.
    for (int i=0; i<gradients.length; i++) gradients[i] = colorModel.getRed(pixels[i]);
    mixedColor = new Color(239,239,239);
    completedColor = new Color(191,191,191);
    setPreferredSize(new Dimension(9*SIZE+2*MARGIN,9*SIZE+2*MARGIN));
  }

  /**
   * Order matters, since later fills cover earlier ones: background, box shading, completed cells,
   * the digit highlight, the hint, the logo, and finally grid lines and digits on top.
   */
  public void paint(Graphics graphics){
    graphics.setColor(getBackground());
    graphics.fillRect(0,0,getSize().width,getSize().height);
    // Fill in mixed color background of the large cells
    graphics.setColor(mixedColor);
    // These four are the edge-middle boxes (top, left, bottom and right centre), which gives the
    // checkered box pattern.
    graphics.fillRect(MARGIN+3*SIZE,MARGIN,SIZE*3,SIZE*3);
    graphics.fillRect(MARGIN,MARGIN+3*SIZE,SIZE*3,SIZE*3);
    graphics.fillRect(MARGIN+3*SIZE,MARGIN+6*SIZE,SIZE*3,SIZE*3);
    graphics.fillRect(MARGIN+6*SIZE,MARGIN+3*SIZE,SIZE*3,SIZE*3);
    // Fill in colored background of completed fields
    if (showCompleted.isSelected()){
      // Determine completed digits
      int[] complete = new int[9]; // Stores the current number of each digit
      // Counts committed cells per 0-based value; a count of 9 marks that digit as complete.
      for (int x=0; x<9; x++) for (int y=0; y<9; y++) if (client.board.cell(x,y).committed) complete[client.board.cell(x,y).value()]++;
      // Fill in colored background of completed fields
      graphics.setColor(completedColor);
      for (int x=0; x<9; x++) for (int y=0; y<9; y++) if (client.board.cell(x,y).committed && complete[client.board.cell(x,y).value()] == 9) graphics.fillRect(MARGIN+x*SIZE,MARGIN+y*SIZE,SIZE,SIZE);
    }
    if (invertColor >= 0){
      graphics.setColor(getForeground());
      for (int x=0; x<9; x++) for (int y=0; y<9; y++){
        if (client.board.cell(x,y).committed && client.board.cell(x,y).value() == invertColor) graphics.fillRect(MARGIN+x*SIZE,MARGIN+y*SIZE,SIZE,SIZE);
      }
    }
    // Show hint
    if (hint != null){
      graphics.setColor(getForeground());
      for (Cell c:hint) graphics.fillRect(MARGIN+c.x*SIZE,MARGIN+c.y*SIZE,SIZE,SIZE);
    }
    // Paint Sudoku logo
    if (logo != null) graphics.drawImage(logo,MAJOR_THICKNESS/2+MINOR_THICKNESS/2,10,getBackground(),null);
    // Draw grid
    drawGrid(graphics,MARGIN);
  }

  /**
   * Draws ten lines each way at multiples of SIZE, 4 pixels thick on box borders and 2 otherwise,
   * centered on the border; for x=3 the horizontal line starts at y = 61+153-2 = 212. Each line
   * runs MAJOR_THICKNESS past the grid to fill the corners.
   */
  void drawGrid(Graphics graphics, int margin){
    graphics.setColor(getForeground());
    for (int x=0; x<=9; x++){
      int thickness = (x%3==0) ? MAJOR_THICKNESS : MINOR_THICKNESS;
      graphics.fillRect(margin-MAJOR_THICKNESS/2,margin+x*SIZE-thickness/2,MAJOR_THICKNESS+9*SIZE,thickness);
      graphics.fillRect(margin+x*SIZE-thickness/2,margin-MAJOR_THICKNESS/2,thickness,MAJOR_THICKNESS+9*SIZE);
    }
    for (int x=0; x<9; x++) for (int y=0; y<9; y++){
      cells[x][y].draw(graphics,margin);
    }
  }
}

/**
 * Applies one heuristic from the menu; the board is cloned before check because check works on
 * client.board in place.
 */
class HeuristicListener implements ActionListener{
  Heuristic h;
  HeuristicListener(Heuristic h){ this.h = h; }
  public void actionPerformed(ActionEvent e){
    clearMessage();
    Board c = client.board.clone();
    // When check reports no change, the clone is dropped, so the undo stack gets no empty step.
    if (!h.check(client.board)) {
      message("No change");
      return;
    }
    client.undoStack.push(c);
    undoItem.setEnabled(true);
    display.repaint();
  }
}

/**
 * Borderless window of 3x3 digit items, sized 51x51 to match one cell.
 */
class PopupMenu extends JWindow{
  PopupMenuItem[] popupMenuItems = new PopupMenuItem[9]; // : PopupMenuItem[9]
  PopupMenu(){
    setLayout(new GridLayout(3,3,0,0));
    setSize(new Dimension(PopupMenuItem.SIZE*3,PopupMenuItem.SIZE*3));
    for (int x=0; x<9; x++){
      popupMenuItems[x] = new PopupMenuItem(this,x);
      add(popupMenuItems[x]);
    }
  }
  public void setVisible(boolean visible){
    // Clears hover flags on opening so no item stays highlighted from the last use.
    if (visible) for (PopupMenuItem p:popupMenuItems) p.hover = false;
    super.setVisible(visible);
  }
}

/**
 * One digit square of the popup; value is 0-8 and the label shows value+1. It only tracks hover,
 * since selection happens in DisplayCell.mouseReleased.
 */
class PopupMenuItem extends JPanel implements MouseListener{
  static final int SIZE = 17;
  final int value;
  final char[] label;
  boolean hover = false;
  PopupMenuItem(PopupMenu menu, int value){
    this.value = value;
    label = String.valueOf(value+1).toCharArray();
    setSize(new Dimension(SIZE,SIZE));
    addMouseListener(this);
  }
  public void paint(Graphics graphics){
    // Hovered items use completedColor so they stand out from the background.
    graphics.setColor(hover ? display.completedColor : display.getBackground());
    graphics.fillRect(0,0,getWidth(),getHeight());
    graphics.setColor(display.getForeground());
    graphics.setFont(display.smallFont);
    graphics.drawChars(label,0,1,5,12);
  }
  public void mouseEntered(MouseEvent e){ hover = true; display.popup.repaint(); }
  public void mouseExited (MouseEvent e){ hover = false; display.popup.repaint(); }
  public void mousePressed(MouseEvent e){}
  public void mouseReleased(MouseEvent e){}
  public void mouseClicked(MouseEvent e){}
}

// Methods

GUI(Sudoku client){
  this.client = client;
  display = new Display();
  frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  // Menu bar
  JMenuBar menuBar = new JMenuBar();
  fileChooser.addChoosableFileFilter(new SudokuFileFilter("Text files","txt"));
  fileChooser.addChoosableFileFilter(new SudokuFileFilter("Sudoku files","sdk"));
  JMenuItem item;
  // File menu
  item = new JMenuItem("New");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      // Easy is preselected below, so getSelection always has a value here.
      Difficulty d = Difficulty.valueOf(difficultyGroup.getSelection().getActionCommand());
      message("Creating "+d.toString().toLowerCase()+" puzzle, please wait");
      client.create(d);
      saveItem.setEnabled(false);
      // Undo is enabled here because a board may already be on the stack.
      undoItem.setEnabled(true);
      display.repaint();
      clearMessage();
      if (checkConsistency.isSelected()) client.checkConsistency();
      timer.reset();
      timer.start();
    }
  });
  item.setToolTipText("Creates a new puzzle of specified difficulty");
  fileMenu.add(item);
  item = new JMenuItem("Open");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      int ok = fileChooser.showOpenDialog(frame);
      if (ok != JFileChooser.APPROVE_OPTION) return;
      File file = fileChooser.getSelectedFile();
      // On a failed read nothing changes; the timer restarts only for a file that was read.
      if (!client.read(file)) return;
      saveItem.setEnabled(true);
      undoItem.setEnabled(false);
      display.repaint();
      message("Sudoku file "+file.getAbsolutePath()+" successfully read");
      if (checkConsistency.isSelected()) client.checkConsistency();
      timer.reset();
      timer.start();
    }
  });
  fileMenu.add(item);
  saveItem.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      clearMessage();
      PrintStream out = null;
      File file = fileChooser.getSelectedFile();
      // With no chosen file, or one that no longer exists, Save hands off to Save As, calling its
      // first listener with the same event.
      if (file == null || !file.exists()){ // Not saved before
        // Go to Save As
        saveAsItem.getActionListeners()[0].actionPerformed(e);
        return;
      }
      try{
        out = new PrintStream(file);
      }catch (FileNotFoundException exc){
        message("Cannot write file "+file.getAbsolutePath());
        if (out != null) out.close();
        return;
      }
      client.write(out);
      message("Sudoku file "+file.getAbsolutePath()+" successfully written");
    }
  });
  saveItem.setEnabled(false);
  fileMenu.add(saveItem);
  saveAsItem.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      clearMessage();
      PrintStream out = null;
      int ok = fileChooser.showSaveDialog(frame);
      if (ok != JFileChooser.APPROVE_OPTION) return;
      File file = fileChooser.getSelectedFile();
      // With no dot in the path, the current Sudoku filter's extension is appended; for example
      // "puzzle" becomes "puzzle.sdk". Save then takes the new name from the chooser.
      if (file.getAbsolutePath().lastIndexOf(".") < 0 && fileChooser.getFileFilter() instanceof SudokuFileFilter){
        String ext = ((SudokuFileFilter)fileChooser.getFileFilter()).extension;
        file = new File(file.getAbsolutePath()+"."+ext);
        fileChooser.setSelectedFile(file);
      }
      // An existing file is overwritten only after a Yes answer.
      if (file.exists()){
        String msg = "File "+file.getAbsolutePath()+" exists; overwrite?";
        ok = JOptionPane.showConfirmDialog(frame,msg,"",JOptionPane.YES_NO_OPTION);
        if (ok != JOptionPane.YES_OPTION) return;
      }
      try{
        out = new PrintStream(file);
      }catch (FileNotFoundException exc){
        message("Cannot write file "+file.getAbsolutePath());
        if (out != null) out.close();
        return;
      }
      client.write(out);
      message("Sudoku file "+file.getAbsolutePath()+" successfully written");
      // After a successful write Save is enabled, and later Saves go to the file now selected in
      // the chooser.
      saveItem.setEnabled(true);
    }
  });
  saveAsItem.setEnabled(true);
  fileMenu.add(saveAsItem);
  item = new JMenuItem("Print...");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      client.print();
    }
  });
  item.setEnabled(true);
  fileMenu.add(item);
  fileMenu.addSeparator();
  item = new JMenuItem("Quit");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      System.exit(0);
    }
  });
  fileMenu.add(item);
  menuBar.add(fileMenu);
  // Action menu
  JMenu actionMenu = new JMenu("Action");
  undoItem.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      // The menu item is disabled once the stack empties, so this Error is not reached through
      // normal use.
      if (client.undoStack.isEmpty()) throw new Error("Empty undo stack");
      client.board = client.undoStack.pop();
      if (client.undoStack.isEmpty()) undoItem.setEnabled(false);
      display.repaint();
      clearMessage();
      if (checkConsistency.isSelected()) client.checkConsistency();
    }
  });
  undoItem.setEnabled(false);
  actionMenu.add(undoItem);
  // One-shot 500 ms timer that removes the hint highlight after Hint shows it.
  final Timer hintTimer = new Timer(500,new ActionListener(){
    public void actionPerformed(ActionEvent e){
      display.hint = null;
      display.repaint();
    }
  });
  hintTimer.setRepeats(false);
  item = new JMenuItem("Hint");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      Cell[] hint = client.hint();
      // A null hint leaves the display unchanged.
      if (hint == null) return;
      display.hint = hint;
      display.repaint();
      hintTimer.start();
    }
  });
  item.setToolTipText("Shows location where a heuristic would succeed");
  item.setEnabled(true);
  actionMenu.add(item);
  item = new JMenuItem("Solve");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      client.solve();
      undoItem.setEnabled(true);
      display.repaint();
    }
  });
  item.setEnabled(true);
  actionMenu.add(item);
  item = new JMenuItem("Reset");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      client.reset();
      undoItem.setEnabled(false);
      display.repaint();
      clearMessage();
      if (checkConsistency.isSelected()) client.checkConsistency();
    }
  });
  item.setEnabled(true);
  actionMenu.add(item);
  item = new JMenuItem("Clear");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      client.clear();
      // Save is disabled after Clear, and the timer restarts without being reset.
      saveItem.setEnabled(false);
      undoItem.setEnabled(true);
      display.repaint();
      clearMessage();
      if (checkConsistency.isSelected()) client.checkConsistency();
      timer.start();
    }
  });
  item.setToolTipText("Erases everything");
  actionMenu.add(item);
  actionMenu.addSeparator();
  item = new JMenuItem("Set Checkpoint");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      client.setCheckpoint();
      message("Checkpoint set");
    }
  });
  item.setToolTipText("Roll back will roll back to here");
  actionMenu.add(item);
  item = new JMenuItem("Roll back");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      clearMessage();
      client.rollBack();
      // Roll back may pop undo entries, so Undo is disabled if the stack is now empty.
      if (client.undoStack.isEmpty()) undoItem.setEnabled(false);
      display.repaint();
    }
  });
  item.setToolTipText("Roll back to last checkpoint");
  actionMenu.add(item);
  actionMenu.addSeparator();
  item = new JMenuItem("Check Consistency");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      client.checkConsistency();
    }
  });
  item.setToolTipText("Checks for unique solution, ignoring current annotations");
  item.setEnabled(true);
  actionMenu.add(item);
  menuBar.add(actionMenu);
  // Heuristics
  JMenu heuristicsMenu = new JMenu("Heuristics");
  item = new JMenu("Apply Heuristic");
  for (Heuristic h:Heuristic.heuristics){
    JMenuItem hMenuItem = new JMenuItem(h.name);
    hMenuItem.addActionListener(new HeuristicListener(h));
    hMenuItem.setToolTipText(h.toolTip);
    item.add(hMenuItem);
  }
  item.setToolTipText("Applies chosen heuristic once");
  item.setEnabled(true);
  heuristicsMenu.add(item);
  item = new JMenuItem("Apply Selected Heuristics");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      int tags = 0;
      // Builds a bit mask by ORing the tag of each checked heuristic; checkbox i matches heuristic
      // i.
      for (int i=0; i<heuristics.length; i++) if (heuristics[i].isSelected()) tags |= Heuristic.heuristics.elementAt(i).tag;
      client.applySelectedHeuristics(tags);
      display.repaint();
    }
  });
  item.setToolTipText("Applies selected heuristics repeatedly until no more changes");
  item.setEnabled(true);
  heuristicsMenu.add(item);
  int i=0;
  for (Heuristic h:Heuristic.heuristics){
    heuristics[i] = new JCheckBox(h.name);
    heuristics[i].setToolTipText(h.toolTip);
    // Every heuristic starts selected, so Apply Selected Heuristics uses all of them by default.
    heuristics[i++].setSelected(true);
  }
  item = new JMenuItem("Select Heuristics...");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      // The checkbox array is shown as dialog content; the same objects are reused each time, so
      // ticks persist and take effect whatever button closes the dialog.
      JOptionPane.showConfirmDialog(frame,heuristics,"Select Heuristics",JOptionPane.DEFAULT_OPTION);
    }
  });
  item.setEnabled(true);
  heuristicsMenu.add(item);
  menuBar.add(heuristicsMenu);
  // Annotations
  JMenu annotationsMenu = new JMenu("Annotations");
  item = new JMenuItem("Annotate");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      try{
        client.annotate();
        undoItem.setEnabled(true);
        display.repaint();
      }catch (InconsistencyException ie){
        message("Inconsistency detected");
      }
    }
  });
  item.setToolTipText("Calculate and display all possibilities not immediately eliminated by committed cells");
  annotationsMenu.add(item);
  item = new JMenuItem("Erase Annotations");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      client.eraseAnnotations(true);
      undoItem.setEnabled(true);
      display.repaint();
    }
  });
  annotationsMenu.add(item);
  item = new JMenuItem("Check Consistency");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      client.checkConsistencyWithAnnotations();
    }
  });
  item.setToolTipText("Checks for unique solution with current annotations");
  item.setEnabled(true);
  annotationsMenu.add(item);
  final JMenuItem showAnnotationsMenuItem = new JMenuItem("Hide Annotations");
  showAnnotationsMenuItem.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      // The item's text serves as the toggle state: "Hide Annotations" means annotations are shown
      // now.
      if (showAnnotationsMenuItem.getText().equals("Show Annotations")){
        showAnnotationsMenuItem.setText("Hide Annotations");
        showAllAnnotations = true;
        display.repaint();
      }else{
        showAnnotationsMenuItem.setText("Show Annotations");
        showAllAnnotations = false;
        display.repaint();
      }
    }
  });
  annotationsMenu.add(showAnnotationsMenuItem);
  menuBar.add(annotationsMenu);
  // Options
  JMenu optionsMenu = new JMenu("Options");
  final JMenu colorMenu = new JMenu("Color");
  final ButtonGroup colorGroup = new ButtonGroup();
  ColorRadioButton c;
  // Selecting a radio item by code fires no action, so the default colors are applied by hand;
  // Display's starting mixed and completed colors match this pair.
  c = new ColorRadioButton("White/Black",Color.white,Color.black);
    display.setBackground(c.background);
    display.setForeground(c.foreground);
    c.setSelected(true);
    colorGroup.add(c);
    colorGroup.add(new ColorRadioButton("Ithaca Sunset"  ,new Color(0xCC,0xCC,0xCC),new Color(0x00,0x00,0x00)));
    colorGroup.add(new ColorRadioButton("Spruce Forest"  ,new Color(0x00,0x2D,0x2D),new Color(0x20,0xC4,0x70)));
    colorGroup.add(new ColorRadioButton("Ocean Breeze"   ,new Color(0x48,0xC8,0xC8),new Color(0x00,0x14,0x56)));
    colorGroup.add(new ColorRadioButton("681 Web Site"   ,new Color(0x33,0x33,0x55),new Color(0xFF,0xFF,0x99)));
    colorGroup.add(new ColorRadioButton("682 Web Site"   ,new Color(0xCC,0xCC,0x99),new Color(0x99,0x00,0x00)));
    colorGroup.add(new ColorRadioButton("Cornell"        ,new Color(0xFF,0xFF,0xFF),new Color(0xB3,0x1B,0x1B)));
    colorGroup.add(new ColorRadioButton("Custom..."      ,Color.lightGray          ,Color.lightGray));
    // Menu entries appear in the order they joined the group.
    Enumeration<AbstractButton> e = colorGroup.getElements();
    while (e.hasMoreElements()) colorMenu.add(e.nextElement());
  optionsMenu.add(colorMenu);
  final JMenu difficultyMenu = new JMenu("Difficulty");
  difficultyGroup = new ButtonGroup();
  item = new JRadioButtonMenuItem("Easy");
  item.setActionCommand("EASY");
  difficultyGroup.add(item);
  difficultyMenu.add(item);
  // Preselecting Easy keeps New from reading an empty selection.
  item.setSelected(true);
  item = new JRadioButtonMenuItem("Medium");
  item.setActionCommand("MEDIUM");
  difficultyGroup.add(item);
  difficultyMenu.add(item);
  item = new JRadioButtonMenuItem("Hard");
  item.setActionCommand("HARD");
  difficultyGroup.add(item);
  difficultyMenu.add(item);
  optionsMenu.add(difficultyMenu);
  item = new JMenuItem("Show Timer");
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      timer.setVisible(true);
    }
  });
  item.setEnabled(true);
  optionsMenu.add(item);
  optionsMenu.addSeparator();
  showCompleted.setToolTipText("Show completed digits in a different color");
  showCompleted.setEnabled(true);
  // Completed-digit shading starts on, and toggling it only needs a repaint since paint reads the
  // checkbox.
  showCompleted.setSelected(true);
  showCompleted.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      display.repaint();
    }
  });
  optionsMenu.add(showCompleted);
  checkConsistency.setToolTipText("Automatically report consistency after each commitment");
  checkConsistency.setEnabled(true);
  // Consistency checking after commits starts on.
  checkConsistency.setSelected(true);
  optionsMenu.add(checkConsistency);
  menuBar.add(optionsMenu);
  // Help
  final Object[] helpMsg = {
    "Fill in the table with the digits 1 through 9 with exactly one",
    "occurrence of each digit in each row, column, and 3x3 box.",
    "Left click to set a number.  Right click to toggle annotations.",
    " ",
    "Heuristics are subtractive on annotations, therefore the grid",
    "must be fully annotated for heuristics to work.",
    " "
  };
  JMenu helpMenu = new JMenu("Help");
  item = new JMenuItem("Help...",KeyEvent.VK_H);
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      JOptionPane.showMessageDialog(frame,helpMsg,"CS211 Sudoku Help",JOptionPane.INFORMATION_MESSAGE);
    }
  });
  helpMenu.add(item);
  helpMenu.addSeparator();
  item = new JMenuItem("About...",KeyEvent.VK_A);
  item.addActionListener(new ActionListener(){
    public void actionPerformed(ActionEvent e){
      String[] aboutMsg = {"CS211 Sudoku","Version 2007.12.30.22:55"};
      JOptionPane.showMessageDialog(frame,aboutMsg,"CS211 Sudoku About",JOptionPane.INFORMATION_MESSAGE);
    }
  });
  helpMenu.add(item);
  menuBar.add(helpMenu);
  frame.setJMenuBar(menuBar);
  // The display fills the centre and the message label the bottom strip.
  frame.add(display,"Center");
  messageArea = new JLabel("",SwingConstants.LEFT);
  messageArea.setBackground(Color.darkGray);
  frame.add(messageArea,BorderLayout.SOUTH);
  clearMessage();
  frame.pack();
  frame.setLocation(200,200);
  frame.setVisible(true);
  display.repaint();
}
/**
 * The leading space keeps the text off the window edge; clearMessage sets a single space, which
 * keeps the label's height.
 */
void message(String s){
  messageArea.setText(" "+s);
  messageArea.repaint();
}
void clearMessage(){ message(""); }
}
