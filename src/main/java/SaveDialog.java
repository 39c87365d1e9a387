/*
 * Saves and loads game records in .pos files through AWT file dialogs, remembering the last
 * directory and file name statically across instances. saveGame writes controller.step and then
 * one byte per history move. loadGame picks a file, clears the board with newBoard and replays it
 * through readPositionFile. In any other mode, readPositionFile instead chains SearchNodes.
 * Failures are reported through ConfirmDialog.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class SaveDialog {

    /**
     * Static, so each dialog reopens where the previous save or load left off.
     */
    static String lastFileName = "New";
    static String lastDirectory = null;
    GameController controller;
    LocalizedStrings messages;
    MainPanel parentPanel;
	/**
	 * These equal FileDialog.LOAD and FileDialog.SAVE and are passed as the dialog mode; LOAD also
	 * selects the live replay in readPositionFile.
	 */
	static final byte LOAD = 0;
	static final byte SAVE = 1;

	boolean saveGame()
    {
        String s;
		Frame frame;
        FileDialog filedialog;
        try {
            // A throwaway Frame serves as the parent and is disposed once the modal dialog
            // returns.
            frame = new Frame();
            filedialog = new FileDialog(frame, "save", SAVE);
            filedialog.setFilenameFilter(new ExtensionFilter(".pos"));

            if(lastDirectory != null)
                filedialog.setDirectory(lastDirectory);

            if(lastFileName != null)
                filedialog.setFile(lastFileName);

            filedialog.show();
            frame.dispose();

            // A null file means the user cancelled, so the method returns false without an error
            // message.
            if(filedialog.getFile() == null)
                return false;

            s = filedialog.getDirectory();
			lastDirectory = s;
            lastFileName = filedialog.getFile();

            File file = new File(filedialog.getDirectory(), filedialog.getFile());

			DataOutputStream dataoutputstream = new DataOutputStream(new FileOutputStream(file));

            try {
                // writeByte keeps only the low 8 bits, so a record of more than 255 moves stores a
                // wrapped count.
                dataoutputstream.writeByte(controller.step);

                for(int i = 0; i < controller.step; i++)
                {
                    // A cell value is 15 * (y - 1) + x - 1; for example, (8,8) gives 112. Cells
                    // above 127 are stored as negative bytes, and readPositionFile adds 256 back.
                    byte cell = (byte)(15 * (controller.history[i].current.y - 1) + controller.history[i].current.x - 1);

					Logger.writeLog("write:" + cell + " ");

                    dataoutputstream.writeByte(cell);
                }
            } finally {
                // Closes the stream even when a write fails.
                dataoutputstream.close();
            }
            controller.updateTitle();
            return true;
        }
        catch(Exception exception) { }

        new ConfirmDialog(parentPanel, messages.fileErrorMessage, ConfirmDialog.TYPE_INFO);
        return false;
    }

    SaveDialog(GameController gamecontrol, LocalizedStrings localizedstrings, MainPanel mainpanel) {
        controller = gamecontrol;
        messages = localizedstrings;
        parentPanel = mainpanel;
    }

    boolean loadGame() {
        String s;
        Frame frame;
        FileDialog filedialog;
        String directory;
        SearchNode treenode = new SearchNode();
        try {
            controller.showMessage(messages.thinkingMessage);
            Logger.debugPrint(messages.thinkingMessage);
            frame = new Frame();
            filedialog = new FileDialog(frame, "load", LOAD);
            filedialog.setFilenameFilter(new ExtensionFilter(".pos"));

            if(lastDirectory != null)
                filedialog.setDirectory(lastDirectory);

            if(lastFileName != null)
                filedialog.setFile(lastFileName);

            filedialog.show();
            frame.dispose();

            if((s = filedialog.getFile()) == null)
                return false;

            directory = filedialog.getDirectory();
			lastDirectory = directory;
            lastFileName = filedialog.getFile();
        }
        catch(Exception exception) {
            new ConfirmDialog(parentPanel, messages.fileErrorMessage, ConfirmDialog.TYPE_INFO);
            // Stops the running state so the game does not continue after a failed pick.
            controller.setRunning(false);
            return false;
        }
        // The board is cleared before reading, so a read that fails partway leaves only the stones
        // placed so far.
        controller.newBoard();
        return readPositionFile(directory, s, (byte)LOAD).rtn;
    }

    // The first byte holds the move count; each following byte encodes a cell as 15 * (y - 1) + (x - 1).
    SearchNode readPositionFile(String directory, String fileName, byte mode)
    {
        // LOAD mode places stones on the live controller. Any other mode only chains SearchNodes
        // through GameEngine.child.
        SearchNode result = new SearchNode();
        SearchNode childNode = new SearchNode();
        Logger.debugPrint("dir = " + directory);

		if(mode == SAVE)
            Logger.debugPrint("shot read in");

        try {
            File file = new File(directory, fileName);
			FileInputStream fileinputstream = new FileInputStream(file);
			DataInputStream datainputstream = new DataInputStream(fileinputstream);
            SearchNode seedNode = new SearchNode();
            int i = -1;
			int count = 0;
            try {
				// side is used only when chaining SearchNodes outside LOAD mode.
				byte side = controller.board.getFirstSide();
                for( ; ; )
                {
                    int j = datainputstream.readByte();
                    // i counts bytes read: index 0 is the move count, and 1 onward are cells.
                    i++;

                    // Restores the unsigned value 0 to 255 from the signed byte.
                    if(j < 0)
                        j = 256 + j;

                    if(i == 0)
                    {
                        count = j;
                    } else
                    {
                        // Bytes beyond the count stop the read. A file shorter than its count ends
                        // at EOF and still reports success.
                        if(i > count)
                            break;

						// Reverses saveGame's encoding; for example, 112 gives x = 7 + 1 = 8 and y
						// = 7 + 1 = 8.
						byte x = (byte)(j % 15 + 1);
                        byte y = (byte)(j / 15 + 1);

						// Only values of 225 or more fail, since they give y of 16 or more; for
						// example, 230 gives y = 16 and leads to the bad-file message.
						if(x >= 0 && x <= 15 && y >= 0 && y <= 15)
                        {
                            int gameResult = 0;

                            // Odd i is the first mover's stone, which goes to the man when
                            // manFirst is set and otherwise to the computer. The result is checked
                            // before the stone is placed, and the turn then passes to the other
                            // side.
                            if(i % 2 == 1)
                            {
                                if(mode == LOAD)
                                {
                                    if(!controller.manFirst)
                                    {
                                        gameResult = controller.checkResult(x, y, AppUtil.TURN_COMPUTER);
                                        controller.placeComputerStone(x, y);
                                        controller.setTurnQuiet(AppUtil.TURN_MAN);
                                    } else
                                    {
                                        gameResult = controller.checkResult(x, y, AppUtil.TURN_MAN);
                                        controller.placeManStone(x, y);
                                        controller.setTurnQuiet(AppUtil.TURN_COMPUTER);
                                    }
                                } else
                                {
                                    // Outside LOAD mode, odd moves play side and even moves play
                                    // the opponent, each built on the previous node.
                                    childNode = GameEngine.child(seedNode, side, x, y);
                                }
                            } else
                            if(mode == LOAD)
                            {
                                if(!controller.manFirst)
                                {
                                    gameResult = controller.checkResult(x, y, AppUtil.TURN_MAN);
                                    controller.placeManStone(x, y);
                                    controller.setTurnQuiet(AppUtil.TURN_COMPUTER);
                                } else
                                {
                                    gameResult = controller.checkResult(x, y, AppUtil.TURN_COMPUTER);
                                    controller.placeComputerStone(x, y);
                                    controller.setTurnQuiet(AppUtil.TURN_MAN);
                                }
                            } else {
                                childNode = GameEngine.child(seedNode, GameBoard.getOpponentSide(side), x, y);
                            }
                            // A non-zero result ends the load at that stone and reports rtn false,
                            // with the earlier stones left on the board. Outside LOAD mode
                            // gameResult stays 0.
                            if(gameResult != 0)
                            {
                                controller.gameOver(gameResult);
                                controller.busy = false;
                                controller.updateMenus();
                                result.rtn = false;
                                return result;
                            }

							// In LOAD mode childNode never changes, so seedNode stays the initial
							// empty node.
							seedNode = childNode;

							continue;
                        }

						// An out-of-range cell both shows a dialog and sets the status message,
						// then stops the game.
						new ConfirmDialog(parentPanel, messages.badPosFileMessage, ConfirmDialog.TYPE_INFO);
                        controller.showMessage(messages.badPosFileMessage);
                        controller.setRunning(false);
                        result.rtn = false;
                        return result;
                    }
                }

            }
            catch(EOFException e) { }
            finally {
                datainputstream.close();
            }
        }
        catch(Exception exception) {
            // Only LOAD mode reports open or read errors to the user.
            if(mode == LOAD) {
                new ConfirmDialog(parentPanel, messages.fileErrorMessage, ConfirmDialog.TYPE_INFO);
                controller.setRunning(false);
            }
            result.rtn = false;
            return result;
        }

        // In LOAD mode this is the untouched empty node, returned with rtn true.
        SearchNode treenode = childNode;
        treenode.rtn = true;
        return treenode;
    }

}
