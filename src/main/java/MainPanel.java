/*
 * Builds the window for a renju or gomoku board game and turns every menu, button, checkbox and
 * choice event into calls on a GameController. The constructor creates a separate Frame that
 * carries only the menu bar. It puts the board panel in the center and a side panel on the east.
 * The side panel's nested panels fill in many of this class's widget fields as they are built.
 * itemStateChanged handles check and choice changes and keeps paired menu items in step, while
 * actionPerformed picks its branch by comparing the command string with localized labels. Confirm
 * dialogs guard the steps that would restart or end a running game.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

public class MainPanel 
    extends Panel
    implements ActionListener, ItemListener
{

    /**
     * Created and set to 100 percent by InfoPanel while the side panel is being built.
     */
    public TimerPanel progressBar;
	/**
	 * Top-level window that holds only the menu bar; the panel itself holds the board and side
	 * panel, and the exit command disposes this frame.
	 */
	Frame frame;
    protected AppletAssets config;
    protected LocalizedStrings strings;
    /**
     * Assigned near the end of the constructor, after all listeners are registered; nearly every
     * handler below delegates to it.
     */
    public GameController controller;
    public BoardPanel boardPanel;
    protected SidePanel sidePanel;
    protected Clock clock;
    protected MenuItem backwardItem;
    protected Menu fileMenu, settingsMenu, moveMenu, viewMenu,
                   helpMenu, debugMenu, problemMenu;
    protected MenuItem openItem, saveItem; 
    protected Menu firstMoveMenu, depthMenu, boardSizeMenu, opponentMenu, renjuRuleMenu, gameModeMenu;
    protected MenuItem newGameItem;
    protected MenuItem forwardItem, changeSideItem;
    protected MenuItem viewItemOne, viewItemTwo;
    protected Menu zoneMenu, wcMenu;
    /**
     * Exactly ten entries each, filled in the constructor; entry i loads position file number i +
     * 1 in actionPerformed.
     */
    protected MenuItem zoneItems[] = new MenuItem[10], 
                       wcItems[] = new MenuItem[10]; 
    /**
     * Assigned by SettingsPanel; its three indexes map to the three rule argument pairs in
     * itemStateChanged.
     */
    Choice renjuChoice;
    Choice depthChoice;
    /**
     * CheckboxMenuItem has no group, so each of these pairs is kept mutually exclusive by hand in
     * itemStateChanged and setRule.
     */
    protected CheckboxMenuItem noFoulRuleItem, renjuRuleItem,
                               matchItem, solutionItem; 
             
    /**
     * Both belong to one CheckboxGroup built in SettingsPanel, so AWT keeps only one of them
     * selected.
     */
    public Checkbox secondPlayerCheckbox, firstPlayerCheckbox; 
    public CheckboxMenuItem secondPlayerItem, firstPlayerItem,
                            humanOpponentItem, computerOpponentItem;
    /**
     * The checked item mirrors the search level 1, 3, 5 or 9 last chosen from the menu; depth3Item
     * starts checked.
     */
    private CheckboxMenuItem depth1Item, depth3Item, depth5Item, depth9Item;
    public CheckboxMenuItem size15Item, size13Item, size9Item;
    protected Button newButton, undoButton, redoButton, hintButton; 
    protected Label messageLabel1, messageLabel2;
    protected TextField levelField;
    protected MenuItem aboutItem;
    protected CheckboxMenuItem logItem;
    protected CheckboxMenuItem showSuggestionItem, showHintItem, detailDebugItem, 
                               showToolbarItem, showMessageItem, showTimeItem,
                               soundItem, showNumberItem; 
    /**
     * Static, so it is shared by all instances and each construction replaces it.
     */
    protected static CheckboxMenuItem demoModeItem; 
    protected Checkbox soundCheckbox, showNumberCheckbox; 
    /**
     * Largest number of characters showMessage puts on the first message label before it wraps to
     * the second.
     */
    private int messageWidth;

	

    /**
     * Sets the foul rule (1 checks noFoulRuleItem, any other value checks renjuRuleItem). If the
     * engine is thinking, the user must confirm first, and a confirmed change also restarts the
     * game. Without confirmation nothing changes at all, menus included.
     */
    public void setRule (byte val) {
        if (controller.isRunning()) {
            ConfirmDialog dialog = new ConfirmDialog(this, strings.newGameConfirmMessage,
                ConfirmDialog.TYPE_CONFIRM);
            if (dialog.confirmed) {
                // setState on a CheckboxMenuItem does not post an ItemEvent, so these updates do
                // not re-enter itemStateChanged and call setFoulRule a second time.
                if (val == 1) {
                    noFoulRuleItem.setState(true);
                    renjuRuleItem.setState(false);
                } else {
                    noFoulRuleItem.setState(false);
                    renjuRuleItem.setState(true);
                }
                controller.setFoulRule(val);
                controller.newGame();
            }
            // Runs for both answers, so the dialog is released whether or not the change was
            // applied.
            dialog.dispose();
        } else {
            if (val == 1) {
                noFoulRuleItem.setState(true);
                renjuRuleItem.setState(false);
            } else {
                noFoulRuleItem.setState(false);
                renjuRuleItem.setState(true);
            }
            controller.setFoulRule(val);
       }
    }

    /**
     * Disables the new-game button and clears the static started flag held on class Super, which
     * other code can read.
     */
    public void mNoNew () {
            newButton.setEnabled (false);
            Super.started = false;
    }

    /**
     * The order of steps matters: the side panel must exist before listeners are added, because
     * its nested panels create the buttons, checkboxes, choices, clock and labels that those calls
     * use.
     */
    MainPanel (AppletAssets config) 
    {
 	    frame = new Frame();
         
        this.config = config;
        strings = new LocalizedStrings(this.config.lang);
        // Language code "E" gives 36 characters per message line; any other code gives 14, since
        // showMessage cuts purely by character count.
        if (this.config.lang.equals("E")) {
            messageWidth = 36;
        } else {
            messageWidth = 14;
        }
        boardPanel = new BoardPanel(this, this.config.boardImage);

        // The panel is placed at (100, 100) and sized as a square of AppUtil.frameSize on each
        // side.
        setLocation (new Point(100, 100));
        setSize(AppUtil.frameSize, AppUtil.frameSize);
        setLayout (new BorderLayout());
        MenuBar menuBar;
        menuBar = new MenuBar();
        fileMenu = new Menu(strings.fileMenu); 
        settingsMenu = new Menu(strings.optionMenu); 
        moveMenu = new Menu(strings.gameMenu); 
        viewMenu = new Menu(strings.displayMenu);
        problemMenu = new Menu(strings.problemMenu); 
        helpMenu = new Menu(strings.helpMenu);
        debugMenu = new Menu(strings.debugLabel);
        fileMenu.add(openItem = new MenuItem(strings.openItem));
        fileMenu.add(saveItem = new MenuItem(strings.saveItem));
        // In AWT a menu item labeled "-" is drawn as a separator line.
        fileMenu.add(new MenuItem("-"));
        fileMenu.add(new MenuItem(strings.exitItem));

       
        firstMoveMenu = new Menu(strings.blackLabel); 
        firstMoveMenu.add(firstPlayerItem = 
            new CheckboxMenuItem(strings.computerLabel));
        // By default the computer plays black, which matches firstPlayerCheckbox starting selected
        // in SettingsPanel.
        firstPlayerItem.setState (true);
        firstMoveMenu.add(secondPlayerItem = 
             new CheckboxMenuItem(strings.youLabel));
        settingsMenu.add(firstMoveMenu);

        depthMenu = new Menu(strings.levelLabel); 
        depthMenu.add(depth1Item =
            new CheckboxMenuItem(strings.lowLabel));
        depthMenu.add(depth3Item = 
            new CheckboxMenuItem(strings.ordinaryLabel));
        depthMenu.add(depth5Item = 
            new CheckboxMenuItem(strings.highLabel));
        depthMenu.add(depth9Item = 
            new CheckboxMenuItem(strings.highestLabel));
        // The ordinary level starts checked, matching depthChoice.select(1) in SettingsPanel,
        // which maps to level 3.
        depth3Item.setState(true);
        settingsMenu.add(depthMenu);

        boardSizeMenu = new Menu(strings.boardSizeLabel); 
        boardSizeMenu.add(size15Item =
            new CheckboxMenuItem(strings.size15Label));
        size15Item.setState(true);
        boardSizeMenu.add(size13Item = 
            new CheckboxMenuItem(strings.size13Label));
        boardSizeMenu.add(size9Item = 
            new CheckboxMenuItem(strings.size9Label));
        settingsMenu.add(boardSizeMenu);
       
        opponentMenu = new Menu(strings.opponentLabel); 
        opponentMenu.add(computerOpponentItem = 
            new CheckboxMenuItem(strings.computerLabel));
        computerOpponentItem.setState(true);
        opponentMenu.add(humanOpponentItem = 
            new CheckboxMenuItem(strings.youLabel));
        settingsMenu.add(opponentMenu);
              
        settingsMenu.add(new MenuItem("-"));
        renjuRuleMenu = new Menu(strings.ruleLabel);
        renjuRuleMenu.add(noFoulRuleItem = 
             new CheckboxMenuItem(strings.noFoulRuleLabel));
        renjuRuleMenu.add(renjuRuleItem = 
			new CheckboxMenuItem(strings.renjuRuleLabel));
	   // Only the game type "RENJU" starts with the renju rule checked; every other type, GOMOKU
	   // and GOMOKU2 included, starts with the no-foul item checked.
	   if (Super.gameType.equals("RENJU"))
              renjuRuleItem.setState(true);
      	else 
              noFoulRuleItem.setState(true);
 
        settingsMenu.add(renjuRuleMenu); 

        settingsMenu.add(new MenuItem("-"));
        gameModeMenu = new Menu(strings.selectLabel); 
        gameModeMenu.add(matchItem = 
             new CheckboxMenuItem(strings.matchLabel));
        // Match mode starts checked; the two mode items act as a pair through itemStateChanged.
        matchItem.setState(true);
        gameModeMenu.add(solutionItem = 
            new CheckboxMenuItem(strings.solutionLabel));
        // gameModeMenu is filled but never attached, and this remove call leaves settingsMenu
        // unchanged; its items still get listeners below.
        settingsMenu.remove(gameModeMenu);

          settingsMenu.add(showSuggestionItem = 
              new CheckboxMenuItem(strings.promptLabel));
          showSuggestionItem.setState(false);
          // showSuggestionItem is added and then removed at once, so it is never shown in any menu,
          // but it still exists and takes a listener.
          settingsMenu.remove(showSuggestionItem);
          // Sound starts on and numbers off, the same as soundCheckbox and showNumberCheckbox in
          // SettingsPanel.
          settingsMenu.add(soundItem = 
              new CheckboxMenuItem(strings.soundLabel));
          soundItem.setState(true);
          settingsMenu.add(showNumberItem=
              new CheckboxMenuItem(strings.numberLabel));
          showNumberItem.setState(false);
          

        moveMenu.add (newGameItem = 
            new MenuItem( strings.newGameText));
        moveMenu.add(new MenuItem("-"));
        moveMenu.add(backwardItem = 
            new MenuItem(strings.backwardText));
        moveMenu.add(forwardItem = 
            new MenuItem(strings.forwardText));
        moveMenu.add(changeSideItem = 
            new MenuItem(strings.changeSideText));
        // changeSideItem is built and then taken out of moveMenu, so its command can arrive only
        // through its own listener.
        moveMenu.remove(changeSideItem);
              
        // All three view toggles start checked, so the side panel, first message label and clock
        // start visible.
        viewMenu.add(showToolbarItem = 
            new CheckboxMenuItem(strings.toolbarItem));
        showToolbarItem.setState(true);
        viewMenu.add(showMessageItem = 
                  new CheckboxMenuItem(strings.statusbarItem));
        showMessageItem.setState(true);
        viewMenu.add(showTimeItem = 
            new CheckboxMenuItem(strings.timeItem));
        showTimeItem.setState(true);
        viewMenu.add(new MenuItem("-"));
        viewMenu.add(viewItemOne = 
            new MenuItem(strings.refreshText));
        viewMenu.add(viewItemTwo = 
            new MenuItem(strings.foulsItem));
              
        // Two submenus of ten problems each; their items get listeners in the loop near the end of
        // the constructor.
        problemMenu.add (zoneMenu= 
             new Menu(strings.fiveKyuLabel));
         zoneMenu.add (zoneItems[0] = new MenuItem(strings.kyuProblem1Label));
         zoneMenu.add (zoneItems[1] = new MenuItem(strings.kyuProblem2Label));
         zoneMenu.add (zoneItems[2] = new MenuItem(strings.kyuProblem3Label));
         zoneMenu.add (zoneItems[3] = new MenuItem(strings.kyuProblem4Label));
         zoneMenu.add (zoneItems[4] = new MenuItem(strings.kyuProblem5Label));
         zoneMenu.add (zoneItems[5] = new MenuItem(strings.kyuProblem6Label));
         zoneMenu.add (zoneItems[6] = new MenuItem(strings.kyuProblem7Label));
         zoneMenu.add (zoneItems[7] = new MenuItem(strings.kyuProblem8Label));
         zoneMenu.add (zoneItems[8] = new MenuItem(strings.kyuProblem9Label));
         zoneMenu.add (zoneItems[9] = new MenuItem(strings.kyuProblem10Label));

               
         problemMenu.add (wcMenu= 
              new Menu(strings.wc2Label));
         wcMenu.add (wcItems[0] = new MenuItem(strings.wc2Problem1Label));
         wcMenu.add (wcItems[1] = new MenuItem(strings.wc2Problem2Label));
         wcMenu.add (wcItems[2] = new MenuItem(strings.wc2Problem3Label)); 
         wcMenu.add (wcItems[3] = new MenuItem(strings.wc2Problem4Label));
         wcMenu.add (wcItems[4] = new MenuItem(strings.wc2Problem5Label));
         wcMenu.add (wcItems[5] = new MenuItem(strings.wc2Problem6Label));
         wcMenu.add (wcItems[6] = new MenuItem(strings.wc2Problem7Label));
         wcMenu.add (wcItems[7] = new MenuItem(strings.wc2Problem8Label));
         wcMenu.add (wcItems[8] = new MenuItem(strings.wc2Problem9Label));
         wcMenu.add (wcItems[9] = new MenuItem(strings.wc2Problem10Label));
         helpMenu.add(new MenuItem(strings.helpItem));
         helpMenu.add(new MenuItem(strings.renjuRuleItem));
         helpMenu.add(new MenuItem(strings.homePageItem));
         helpMenu.add(new MenuItem("-"));
         helpMenu.add(new MenuItem(strings.aboutItem));
      
         debugMenu.add(new MenuItem(strings.showAllItem));
         debugMenu.add(new MenuItem("-"));
         debugMenu.add(logItem = 
             new CheckboxMenuItem(strings.logItem));
         // The log item's start state follows AppUtil.debugMode, while whether the debug menu is
         // attached follows config.debugMode.
         if (AppUtil.debugMode) 
             logItem.setState(true);
         else 
             logItem.setState(false);
         debugMenu.add(detailDebugItem = 
             new CheckboxMenuItem(strings.detailDebugItem));
         detailDebugItem.setState(false);
         debugMenu.add(demoModeItem = 
             new CheckboxMenuItem(strings.demoModeItem));
         demoModeItem.setState(false);
         debugMenu.add(new MenuItem("-"));
         debugMenu.add(new MenuItem(strings.setLookaheadItem));
         debugMenu.add(new MenuItem(strings.setLookahead4Item));
         debugMenu.add(new MenuItem(strings.showCurrentItem));
         debugMenu.add(new MenuItem("-"));
         debugMenu.add(new MenuItem(strings.shotsnapItem));
         debugMenu.add(new MenuItem(strings.compareShotsnapItem));
          
         debugMenu.add(showHintItem =
              new CheckboxMenuItem(strings.promptCItem));


         menuBar.add(fileMenu);
         menuBar.add(settingsMenu);
         menuBar.add(moveMenu);
         menuBar.add(viewMenu);
         menuBar.add(problemMenu);
         // Registered as the menu bar's help menu rather than added in order like the others.
         menuBar.setHelpMenu (helpMenu); 
         if(config.debugMode)
              menuBar.add(debugMenu);
         // The frame title and menu bar are set here, but the frame is shown only at the end of
         // the constructor.
         frame.setTitle(strings.title);
         frame.setMenuBar(menuBar);

        // The SidePanel constructor indirectly assigns clock, renjuChoice, depthChoice, the player
        // and option checkboxes, the three buttons, levelField, both message labels and
        // progressBar.
        sidePanel = new SidePanel(this);
        add ("East", sidePanel);
        add("Center", boardPanel); 
         
        // These calls need the fields set by SidePanel above; without that construction they would
        // throw NullPointerException.
        newButton.addActionListener(this);
        undoButton.addActionListener(this);
        redoButton.addActionListener(this);
        // levelField is created by ButtonPanel under the same config.debugMode test, so this guard
        // keeps the two in step.
        if(config.debugMode)
            levelField.addActionListener (this);
        // Menus and buttons all share actionPerformed, which tells sources apart only by the
        // action command string.
        fileMenu.addActionListener(this);
        moveMenu.addActionListener (this);
        // changeSideItem was removed from moveMenu above, so this listener only fires if the item is
        // added back to a menu later.
        changeSideItem.addActionListener (this);
        helpMenu.addActionListener(this);
        if(config.debugMode)
            debugMenu.addActionListener(this);
              
        firstMoveMenu.addActionListener(this);
        depthMenu.addActionListener(this);
        boardSizeMenu.addActionListener(this);
        opponentMenu.addActionListener(this);
        viewItemOne.addActionListener(this);
        viewItemTwo.addActionListener(this);
        // Check items, checkboxes and choices all report to itemStateChanged, which tells them
        // apart by comparing the event source with each field.
        showSuggestionItem.addItemListener(this);
        showHintItem.addItemListener(this);
	   soundItem.addItemListener(this);
	   showNumberItem.addItemListener(this);
 
        soundCheckbox.addItemListener(this);
        showNumberCheckbox.addItemListener(this);
        showToolbarItem.addItemListener(this);
        showMessageItem.addItemListener(this);
        showTimeItem.addItemListener(this);
        logItem.addItemListener(this);
        detailDebugItem.addItemListener(this);
        demoModeItem.addItemListener(this);
        humanOpponentItem.addItemListener(this);
        secondPlayerItem.addItemListener(this);
        computerOpponentItem.addItemListener(this);
        firstPlayerItem.addItemListener(this);
        depthChoice.addItemListener(this);
        secondPlayerCheckbox.addItemListener(this);
        firstPlayerCheckbox.addItemListener(this);
        depth1Item.addItemListener(this);
        depth3Item.addItemListener(this);
        depth5Item.addItemListener(this);
        depth9Item.addItemListener(this);
        size15Item.addItemListener(this);
        size13Item.addItemListener(this);
        size9Item.addItemListener(this);
        renjuRuleItem.addItemListener(this);
        noFoulRuleItem.addItemListener(this);
        renjuChoice.addItemListener(this);
        matchItem.addItemListener(this);
        solutionItem.addItemListener(this);

        // Runs ten times, matching the ten entries in each problem array.
        for(int i=0;i<10;i++)
        {
            zoneItems[i].addActionListener (this);
            wcItems[i].addActionListener (this);        
        }
        // Created after listeners are in place; AWT queues events, so handlers that call
        // controller normally run after the constructor returns.
        controller = new GameController(this);
        // The frame is only 480 by 80, which leaves room for the menu bar and little else.
        frame.setSize(480, 80);
        frame.setVisible(true);
    }
    
    /**
     * Three separate if chains handle the sources, but each source matches at most one branch in
     * all of them, so an event runs one branch or none. The state change is never checked, so a
     * deselect event is treated the same as a select.
     */
    public void itemStateChanged(ItemEvent e) {
        // Each view toggle shows or hides one child and then calls setVisible(true) on this panel
        // in both branches, so only the child's visibility differs.
        if (e.getSource() == showToolbarItem) {
            if (showToolbarItem.getState()) {
                sidePanel.setVisible (true);
                setVisible (true);
            } else {
                sidePanel.setVisible (false);
                setVisible (true);
            }
        } else if (e.getSource() == showMessageItem) {
            if (showMessageItem.getState()) {
                messageLabel1.setVisible(true); 
                setVisible (true);
            } else {
                messageLabel1.setVisible(false); 
                setVisible(true);
            }
        } else if (e.getSource() == showTimeItem) {
            if (showTimeItem.getState()) {
                clock.setVisible(true); 
                setVisible (true);
            } else {
                clock.setVisible(false); 
                setVisible(true);
            }
        } else if (e.getSource() == showSuggestionItem) {
            controller.setShowSuggestion(showSuggestionItem.getState());    
        } else if (e.getSource() == showHintItem) {
            controller.setShowHint(showHintItem.getState());
        } else if (e.getSource() == logItem) {
            controller.setDebug(logItem.getState());
        } else if (e.getSource() == demoModeItem) {
            controller.setDemo(demoModeItem.getState());
        } else if (e.getSource() == detailDebugItem) {
            // The detail item turns on both the controller's score display and the Logger.
            controller.setShowScores(detailDebugItem.getState());
            Logger.setEnabled (detailDebugItem.getState());
        } else if ((e.getSource() == firstPlayerItem) ||
                   (e.getSource() == firstPlayerCheckbox)) {
            // Clicking an already checked CheckboxMenuItem unchecks it, so the clicked item is
            // forced back to true to keep exactly one of the pair checked. Choosing the computer
            // entry for black passes false and choosing the "you" entry passes true.
            controller.setManFirst(false);
            firstPlayerItem.setState(true);
            secondPlayerItem.setState(false);
        } else if ((e.getSource() == secondPlayerItem) ||
                   (e.getSource() == secondPlayerCheckbox)) {
            controller.setManFirst(true);
            firstPlayerItem.setState(false);
            secondPlayerItem.setState(true);
        } else if (e.getSource() == computerOpponentItem) {
            // Same pairing rule as the player items: the clicked opponent item is re-checked and
            // the other is cleared.
            controller.setComputerPlays(true);
            computerOpponentItem.setState(true);
            humanOpponentItem.setState(false);
        } else if (e.getSource() == humanOpponentItem) {
            controller.setComputerPlays(false);
            computerOpponentItem.setState(false);
            humanOpponentItem.setState(true);
        } else if (e.getSource() == depthChoice) {
            // Choice index maps to level: 0 to 1, 1 to 3, 2 to 5, 3 to 9. Any other index falls
            // back to 3, for example -1 when nothing is selected.
            switch (depthChoice.getSelectedIndex()) {
                case 0:
                    controller.setLevel ((byte) 1);
                    break;
                case 1:
                    controller.setLevel ((byte) 3);
                    break;
                case 2:
                    controller.setLevel ((byte) 5);
                    break;
                case 3:
                    controller.setLevel ((byte) 9);
                    break;
                default:
                    controller.setLevel ((byte) 3);
                    break;
            }
        }

        // The four depth items pass the same levels as depthChoice, and the clicked item stays
        // checked while the other three are cleared.
        if (e.getSource() == depth1Item) {
            controller.setLevel ((byte) 1);
            depth1Item.setState(true);
            depth3Item.setState(false);
            depth5Item.setState(false);
            depth9Item.setState(false);
        } else if (e.getSource() == depth3Item) {
            controller.setLevel ((byte) 3);
            depth1Item.setState(false);
            depth3Item.setState(true);
            depth5Item.setState(false);
            depth9Item.setState(false);
        } else if (e.getSource() == depth5Item) {
            controller.setLevel ((byte) 5);
            depth1Item.setState(false);
            depth3Item.setState(false);
            depth5Item.setState(true);
            depth9Item.setState(false);
        } else if (e.getSource() == depth9Item) {
            controller.setLevel ((byte) 9);
            depth1Item.setState(false);
            depth3Item.setState(false);
            depth5Item.setState(false);
            depth9Item.setState(true);
        } else if (e.getSource() == size15Item) {
            controller.setBoardSize ((byte) 15);
            size15Item.setState(true);
            size13Item.setState(false);
            size9Item.setState(false);
        } else if (e.getSource() == size13Item) {
            controller.setBoardSize ((byte) 13);
            size15Item.setState(false);
            size13Item.setState(true);
            size9Item.setState(false);
        } else if (e.getSource() == size9Item) {
            controller.setBoardSize ((byte) 9);
            size15Item.setState(false);
            size13Item.setState(false);
            size9Item.setState(true);
        } else if (e.getSource() == soundCheckbox) {
            // Only the menu item is updated from the side checkbox here; the controller is not
            // called in this branch.
            soundItem.setState(soundCheckbox.getState());
        }  else if (e.getSource() == renjuChoice) {
            // Index 0 passes (1, 0), index 1 passes (2, 2), and index 2 passes (2, 1) to setRule;
            // the first argument is the same value used for the foul rule elsewhere, 1 for no
            // fouls and 2 for renju.
            int val = renjuChoice.getSelectedIndex();
            if (val == 0) {
                controller.setRule ((byte) 1, (byte) 0); 
            } else if (val == 1) {
                controller.setRule ((byte) 2, (byte) 2); 
            } else  {
                controller.setRule ((byte) 2, (byte) 1);
            }
        } 

        // Unlike setRule, a change made from these menu items applies at once with no confirm
        // dialog and no new game.
        if (e.getSource() == noFoulRuleItem) {
            controller.setFoulRule((byte) 1);
            noFoulRuleItem.setState(true);
            renjuRuleItem.setState(false);
        } else if (e.getSource() == renjuRuleItem) {
            controller.setFoulRule((byte) 2);
            renjuRuleItem.setState(true);
            noFoulRuleItem.setState(false);
        } else if (e.getSource() == matchItem) {
            controller.setGameMode((byte) 1);
            matchItem.setState(true);
            solutionItem.setState(false);
        } else if (e.getSource() == solutionItem) {
            controller.setGameMode((byte) 2);
            solutionItem.setState(true);
            matchItem.setState(false);
        }

        else if ((e.getSource() == showNumberItem) ||
                   (e.getSource() == showNumberCheckbox)) {
            if (e.getSource() == showNumberItem)
                showNumberCheckbox.setState(showNumberItem.getState());
            else
                showNumberItem.setState(showNumberCheckbox.getState());
            System.out.println ("Change Number " 
                + showNumberItem.getState());
            controller.repaintBoard(true);
        }
    }

    /**
     * Takes no Graphics, so it does not override Component.paint; callers use it to log and ask
     * the controller for a board repaint.
     */
    public void paint() {
        Logger.log("REPAINT FROM wzq");
        controller.repaintBoard(); 
    }

    /**
     * A running game needs confirmation before it is replaced; when nothing is running, the new
     * game starts at once.
     */
    public void mNewGame () {
        if (controller.isRunning()) {
            ConfirmDialog dialog = new ConfirmDialog(this, strings.newGameConfirmMessage,
                ConfirmDialog.TYPE_CONFIRM);
            if (dialog.confirmed) {
                controller.newGame();
            }
            dialog.dispose();
        } else {
            controller.newGame();
        }
    }

    /**
     * true means the human moves first. It updates both menu items, selects the matching grouped
     * checkbox, tells the controller, and applies theme -100 for true or -105 for false.
     */
    public void setSide (boolean mode) {
        firstPlayerItem.setState(!mode);
        secondPlayerItem.setState(mode);
        if (mode) {
            secondPlayerCheckbox.setState(true);
        } else {
            firstPlayerCheckbox.setState(true);
        }
        controller.setManFirst(mode);
        if (mode == true)  
            boardPanel.applyTheme (-100);   
        else 
            boardPanel.applyTheme (-105);  
    }

    /**
     * A menu item's action command defaults to its label, so branches are picked by comparing with
     * localized label strings; any two sources whose text matches the same string run the same
     * branch.
     */
    public void actionPerformed (ActionEvent e) {
        String cmd = e.getActionCommand ();
        // An event with no command but with the modifier value stored in accelKeyX is treated as
        // the exit command.
        if (cmd == null && e.getModifiers() == strings.accelKeyX) {
            cmd = new String (strings.exitItem);
        }
        // Any command that matches no branch below is ignored.
        if (cmd == null) return;
	    else if (cmd.equals(strings.newGameLabel)) {
            mNewGame();
        } else if (cmd.equals(strings.backwardLabel)) {
            // After undo or redo, the menus are refreshed through the controller and the message
            // lines are cleared by showing an empty string.
            controller.undo();
            updateMenus();
            showMessage("");
        } else if (cmd.equals(strings.forwardLabel)) {
            controller.redo();
            updateMenus();
            showMessage("");
        } else if (cmd.equals(strings.refreshLabel)) {
            controller.repaintBoard(true);
        } else if (cmd.equals(strings.changeSideText)) {
            controller.changeSide();
        } else if (cmd.equals(strings.exitItem)) {
            // On Ok the game stops taking moves and the menu window closes.
            ConfirmDialog dialog = new ConfirmDialog(this, strings.endGameConfirmMessage, ConfirmDialog.TYPE_CONFIRM);
            if (dialog.confirmed) {
                controller.setRunning(false);
                frame.dispose();
            }
            dialog.dispose();
        } else if (cmd.equals(strings.foulsItem)) {
            controller.showFouls();
        } else if (cmd.equals(strings.size15Label)) {
            // Each size command both sets the size and restarts the game, without the confirm
            // dialog used by mNewGame.
            Logger.writeLog("2_3_1");
            controller.setBoardSize((byte) 15);
            controller.newGame();
        } else if (cmd.equals(strings.size13Label)) {
            controller.setBoardSize((byte) 13);
            controller.newGame();
        } else if (cmd.equals(strings.size9Label)) {
            controller.setBoardSize((byte) 9);
            controller.newGame();
        } else if (cmd.equals(strings.showAllItem)) {
            controller.dumpEngine();
        } else if (cmd.equals(strings.setLookaheadItem)) {
            // The debug field's text is parsed as an integer; text that is not a number makes the
            // Integer constructor throw NumberFormatException, which is not caught here.
            Integer num = new Integer(levelField.getText());
            controller.setLookahead (num);
            controller.dumpEngine();
        } else if (cmd.equals(strings.showCurrentItem)) {
            // the field holds both coordinates in one number: first * 100 + second
            Integer num = new Integer(levelField.getText());
		    int y = num.intValue() / 100;
		    // Example: 712 gives y = 712 / 100 = 7 and x = 16 - 12 = 4.
		    int x = 16 - (num.intValue() % 100);
            controller.dumpPoint(y, x);
        } else if (cmd.equals(strings.setLookahead4Item)) {
            Integer num = new Integer(levelField.getText());
		    controller.setLookForFour(num);
            controller.dumpEngine();
        } else if (cmd.equals(strings.shotsnapItem)) {
            // The two snapshot commands save the squares and later compare against that saved copy
            // through the controller.
            controller.saveSquares();
        } else if (cmd.equals(strings.compareShotsnapItem)) {
            controller.compareSquares();
        } else if (cmd.equals(strings.renjuRuleItem)) {
			URL ruleUrl = null;
			try {
				// Each help link is resolved against config.baseUrl and opened through the applet
				// context in a browser window named "help", so the three links reuse one window.
				ruleUrl = new URL(config.baseUrl, AppUtil.ruleUrl);
			} catch (MalformedURLException ee) {
				System.out.println("exception in create url");
			}
			config.applet.getAppletContext().showDocument(ruleUrl, "help");
        } else if (cmd.equals(strings.homePageItem)) {
			URL homePageUrl = null;
			try {
				homePageUrl = new URL(config.baseUrl, AppUtil.homePageUrl);
			} catch (MalformedURLException ee) {
				System.out.println("exception in create url");
			}
			config.applet.getAppletContext().showDocument(homePageUrl, "help");
        } else if (cmd.equals(strings.helpItem)) {
			URL helpUrl = null;
			try {
				helpUrl = new URL(config.baseUrl, AppUtil.helpUrl);
			} catch (MalformedURLException ee) {
				System.out.println("exception in create url");
			}
			config.applet.getAppletContext().showDocument(helpUrl, "help");
        } else if (cmd.equals(strings.aboutItem)) {
            // The dialog is not modal, so this branch returns at once; it is final so the
            // anonymous listener can dispose it when the window is closed.
            final Dialog about = new Dialog(frame, strings.aboutTitle);
            about.add(new SplashPanel(config.iconImage, config.lang));
            about.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    about.dispose();
                }
            });
            about.pack();
            about.setVisible(true);
        } else if (cmd.equals(strings.openItem)) {
            // The loading message is shown before the controller call, so it is visible while
            // loading runs.
            showMessage(strings.loadingGameMessage);
            // Opening passes 1 and no file name; the problem commands below pass 2 and a fixed
            // position file name.
            controller.loadGame(1, null);
        } else if (cmd.equals(strings.saveItem)) {
            // The saved message is shown only when the file was written.
            if (new SaveDialog(controller, strings, this).saveGame())
                showMessage(strings.gameSavedMessage);
        } else if (cmd.equals(strings.kyuProblem1Label)) {
            // Easy problems load files Z1.pos to Z10.pos and the second set loads Wc1.pos to
            // Wc10.pos, each chosen by matching the item label.
            controller.loadGame(2, "Z1.pos");
        } else if (cmd.equals(strings.kyuProblem2Label)) {
            controller.loadGame(2, "Z2.pos");
        } else if (cmd.equals(strings.kyuProblem3Label)) {
            controller.loadGame(2, "Z3.pos");
        } else if (cmd.equals(strings.kyuProblem4Label)) {
            controller.loadGame(2, "Z4.pos");
        } else if (cmd.equals(strings.kyuProblem5Label)) {
            controller.loadGame(2, "Z5.pos");
        } else if (cmd.equals(strings.kyuProblem6Label)) {
            controller.loadGame(2, "Z6.pos");
        } else if (cmd.equals(strings.kyuProblem7Label)) {
            controller.loadGame(2, "Z7.pos");
        } else if (cmd.equals(strings.kyuProblem8Label)) {
            controller.loadGame(2, "Z8.pos");
        } else if (cmd.equals(strings.kyuProblem9Label)) {
            controller.loadGame(2, "Z9.pos");
        } else if (cmd.equals(strings.kyuProblem10Label)) {
            controller.loadGame(2, "Z10.pos");
        }  else if (cmd.equals(strings.wc2Problem1Label)) {
            controller.loadGame(2, "Wc1.pos");
        }  else if (cmd.equals(strings.wc2Problem2Label)) {
            controller.loadGame(2, "Wc2.pos");
        }  else if (cmd.equals(strings.wc2Problem3Label)) {
            controller.loadGame(2, "Wc3.pos");
        }   else if (cmd.equals(strings.wc2Problem4Label)) {
            controller.loadGame(2, "Wc4.pos");
        } else if (cmd.equals(strings.wc2Problem5Label)) {
            controller.loadGame(2, "Wc5.pos");
        } else if (cmd.equals(strings.wc2Problem6Label)) {
            controller.loadGame(2, "Wc6.pos");
        } else if (cmd.equals(strings.wc2Problem7Label)) {
            controller.loadGame(2, "Wc7.pos");
        } else if (cmd.equals(strings.wc2Problem8Label)) {
            controller.loadGame(2, "Wc8.pos");
        } else if (cmd.equals(strings.wc2Problem8Label)) {
            controller.loadGame(2, "Wc8.pos");
        } else if (cmd.equals(strings.wc2Problem9Label)) {
            controller.loadGame(2, "Wc9.pos");
        } else if (cmd.equals(strings.wc2Problem10Label)) {
            controller.loadGame(2, "Wc10.pos");
        } 
    }

    /**
     * Returns a fixed info text of three lines separated by carriage return and line feed.
     */
    public String getAppletInfo() {
        return "Name wzq\r\n"+
              "Author A.B. Sample\r\n"+
              "Develloped by JDK1.1.5";
    }

    public void updateMenus() {
        controller.updateMenus();
    }

    /**
     * Splits the text at messageWidth characters. Example with width 14: a 20-character message
     * puts characters 0 to 13 on the first label and 14 to 19 on the second, and any text beyond
     * twice the width all goes on the second label. An empty string clears both labels, and null
     * would throw on length().
     */
    public void showMessage(String msg) {
        if (msg.length() <= messageWidth) {
            messageLabel1.setText(msg);
            messageLabel2.setText("");
        } else {
            messageLabel1.setText(msg.substring(0, messageWidth));
            messageLabel2.setText(msg.substring(messageWidth, msg.length()));
        }
    }

    public void clearMarks() {
       controller.clearMarks();
    }


    // panel class definitions

    private static class SidePanel 
        extends Panel
    {
        /**
         * Stacks the settings area above the info area in a two-row grid; getPanelHeight reports
         * the current laid-out height, which is 0 before layout.
         */
        final MainPanel owner;

        public int getPanelHeight () {
            return getSize().height;
        }

        SidePanel(MainPanel owner) {
            this.owner = owner;
            setBackground(BoardPanel.lightGrey);
            setLayout(new GridLayout (2, 1));
            Panel settings = new SettingsWrapperPanel(owner);
            Panel info = new InfoPanel(owner);
            add(settings);
            add(info);
        }
    }

    private static class SettingsWrapperPanel
        extends Panel
    {
        final MainPanel owner;

        /**
         * A one-cell grid makes the single SettingsPanel fill all of this wrapper.
         */
        SettingsWrapperPanel(MainPanel owner) {
           this.owner = owner;
           setLayout (new GridLayout(1, 1));
           add(new SettingsPanel (owner));
        }
    }

    private static class SettingsPanel 
        extends Panel
    {
        final MainPanel owner;

        /**
         * Six grid rows from top to bottom: clock, rule choice, who plays black, level choice,
         * sound and number checkboxes, and buttons. Each row is built in its own left-aligned flow
         * panel and assigned to owner fields as it is made.
         */
        SettingsPanel(MainPanel owner) {
           this.owner = owner;
           setLayout(new GridLayout(6, 1));
           Panel timePanel = new Panel();
           FlowLayout f;
           timePanel.setLayout(f = new FlowLayout());
           f.setAlignment(FlowLayout.LEFT);
         
           // This creates the panel that the View menu toggles with showTimeItem.
           add(owner.clock=new Clock());
              
           timePanel.add(new Label(owner.strings.ruleLabel));
           owner.renjuChoice = new Choice();
           owner.renjuChoice.add(owner.strings.noFoulRuleLabel);
           owner.renjuChoice.add(owner.strings.withFoulRuleLabel);
	      owner.renjuChoice.add(owner.strings.renjuRuleLabel);
            // The choice's start index follows the game type: RENJU selects 2, GOMOKU 0 and
            // GOMOKU2 1; any other type keeps the first item, which a Choice selects when it is
            // added.
            if (Super.gameType.equals("RENJU"))
              owner.renjuChoice.select(2);
            else if (Super.gameType.equals("GOMOKU"))
              owner.renjuChoice.select(0); 
            else if (Super.gameType.equals("GOMOKU2"))
              owner.renjuChoice.select(1); 
           timePanel.add(owner.renjuChoice);
           add(timePanel);
         
    
           timePanel = new Panel();
           timePanel.setLayout(f = new FlowLayout());
           f.setAlignment(FlowLayout.LEFT);
           timePanel.add(new Label(owner.strings.blackLabel));
           // Grouping makes the two checkboxes act as radio buttons; the computer starts selected,
           // matching firstPlayerItem.
           CheckboxGroup blackTime = new CheckboxGroup();
           timePanel.add(owner.secondPlayerCheckbox = 
               new Checkbox(owner.strings.youLabel, blackTime, false));
           timePanel.add(owner.firstPlayerCheckbox = 
               new Checkbox(owner.strings.computerLabel, blackTime, true));
           
              
            add(timePanel);
           timePanel = new Panel();
           timePanel.setLayout(f = new FlowLayout());
            f.setAlignment(FlowLayout.LEFT);
           timePanel.add(new Label(owner.strings.levelLabel));
           owner.depthChoice = new Choice();
           owner.depthChoice.add(owner.strings.lowLabel);
           owner.depthChoice.add(owner.strings.ordinaryLabel);
           owner.depthChoice.add(owner.strings.highLabel);
           owner.depthChoice.add(owner.strings.highestLabel);
           // Index 1 is the ordinary level, which itemStateChanged maps to 3.
           owner.depthChoice.select(1);
           timePanel.add(owner.depthChoice);
           add(timePanel);
         
           timePanel = new Panel();
           timePanel.setLayout(f = new FlowLayout());
            f.setAlignment (FlowLayout.LEFT);
           // A null group makes these plain, independent checkboxes.
           timePanel.add(owner.soundCheckbox =
              new Checkbox(owner.strings.soundLabel, null, true));
           timePanel.add(owner.showNumberCheckbox=
               new Checkbox(owner.strings.numberLabel, null, false));
            add(timePanel);
     
           add(new ButtonPanel(owner));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void paint (Graphics g) {
           // A black line at y = 0 with a white line under it at y = 1 draws a raised edge across
           // the top, stopping 2 pixels short of the right side.
           g.setColor(Color.white);
            g.drawLine (0, 1, getSize().width - 2, 1);
           g.setColor(Color.black);
            g.drawLine (0, 0, getSize().width - 2, 0);
        }
    }
 
    private static class ButtonPanel 
        extends Panel
    {
        final MainPanel owner;
      
        /**
         * Three centered buttons whose labels double as the action commands in actionPerformed,
         * plus a three-column number field only in debug mode.
         */
        ButtonPanel (MainPanel owner) {
           this.owner = owner;
           FlowLayout f;
           setLayout(f = new FlowLayout());
           f.setAlignment(FlowLayout.CENTER);
           add(owner.newButton=new Button(owner.strings.newGameLabel));
           add(owner.undoButton = new Button(owner.strings.backwardLabel));
           add(owner.redoButton = new Button(owner.strings.forwardLabel));
           if(owner.config.debugMode) 
               add(owner.levelField = new TextField ("", 3));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void paint (Graphics g) {
           // The same two-line top edge as SettingsPanel, but it starts at x = 2 and runs to the
           // full width.
           g.setColor(Color.white);
            g.drawLine (2, 1, getSize().width, 1);
           g.setColor(Color.black);
            g.drawLine (2, 0, getSize().width, 0);
        }
    }

    private static class InfoPanel 
        extends Panel
    {
        final MainPanel owner;

        @SuppressWarnings("deprecation")
        InfoPanel (MainPanel owner) {
           this.owner = owner;
           setLayout(new GridLayout(7, 1));
           Panel messageLabels = new MessageLabelsPanel(owner);
           add (new Label(""));
           add (messageLabels);
           owner.progressBar = new TimerPanel();
           add (owner.progressBar);
           owner.progressBar.setPercent(100);
              
           add(new Label (""));
           Label versionLabel = new Label ("Super, Version 2.03");
           versionLabel.setForeground(new Color(150, 150, 150));
           versionLabel.setAlignment (Label.CENTER);
           versionLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
           Label copyLabel = new Label ("Copyright(C) 1997-2000");
              
           copyLabel.setForeground(new Color(150, 150, 150));
           copyLabel.setAlignment(Label.CENTER);
           copyLabel.setFont(new Font("TimesRoman", Font.BOLD, 12));
           Label rightLabel = new Label ("All rights reserved");
           rightLabel.setForeground(new Color(150, 150, 150));
           rightLabel.setFont(new Font("TimesRoman", Font.BOLD, 12));
           rightLabel.setAlignment (Label.CENTER);
           add (versionLabel);
           add (copyLabel);
           add (rightLabel);
        }
    }

    private static class MessageLabelsPanel
        extends Panel
    {
        final MainPanel owner;

        /**
         * Two stacked labels that showMessage fills; only the first is centered, and only the
         * first is hidden by the view menu's message toggle.
         */
        MessageLabelsPanel (MainPanel owner) {
           this.owner = owner;
           setLayout(new GridLayout(2, 1));
           add(owner.messageLabel1 = new Label(""));
           owner.messageLabel1.setFont( new Font("TimesRoman", Font.PLAIN, 12));
           owner.messageLabel1.setAlignment (Label.CENTER);
           add(owner.messageLabel2 = new Label(""));
           owner.messageLabel2.setFont( new Font("TimesRoman", Font.PLAIN, 12));
           owner.messageLabel1.setBackground(BoardPanel.panelGrey);
           owner.messageLabel2.setBackground(BoardPanel.panelGrey);
        }
    }
}
