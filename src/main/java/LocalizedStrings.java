/**
 * Class containing all language dependent UI strings.
 */
class LocalizedStrings {
    
  // Language mode.
  String language = "J";

  // Font name.
  String font;
    
  // Dialog font. 
  String dialogFont;

  // Title
  String title;
  /**
   * Both title strings stay null for a language code other than "E" or "J", because only those two
   * branches in the constructor assign them.
   */
  String aboutTitle;
  
  // Main menu.
  String fileMenu;
  String optionMenu;
  String gameMenu;
  String displayMenu;
  String helpMenu;
  String problemMenu;

  // Other menu items.
  String exitItem;
  String openItem;
  String saveItem;
  String forwardText;
  String backwardText;
  String newGameText;
  String pauseText;
  String continueText;
  String refreshText;
  String changeSideText;
  String renjuRuleItem;
  String aboutItem;
  String homePageItem;
  String helpItem;

  // Not set for any language.
  String extraFileItem1;
  String extraFileItem2;
  String extraFileItem3;
  String extraFileItem4;
  String extraGameItem;
  String extraDisplayItem1;
  String extraDisplayItem2;
  String extraDisplayItem3;
  String extraHelpItem1;
  String extraHelpItem2;
  String extraHelpItem3;
  String extraHelpItem4;
  String extraProblemLabel;
  String extraMessage;

  /**
   * The fields from here through solutionLabel get a value only inside the E or J branch. The one
   * exception is debugLabel, which is set for every language before either branch runs.
   */
  String toolbarItem;
  String statusbarItem;
  String timeItem;
  String foulsItem;
  String blackLabel;
  String whiteText;
  String levelLabel;
  String lowLabel;
  String ordinaryLabel;
  String highLabel;
  String highestLabel;
  String boardSizeLabel;
  String size15Label;
  String size13Label;
  String size9Label;
  String opponentLabel;
  String computerLabel;
  String youLabel;
  String promptLabel;
  String soundLabel;
  String ruleLabel;
  String noFoulRuleLabel;
  String renjuRuleLabel;
  String withFoulRuleLabel;
  String debugLabel;
  String numberLabel;
  String selectLabel;
  String matchLabel;
  String solutionLabel;

  // Misc labels.
  String newGameLabel;
  /**
   * Each of the first six labels here is a copy of the matching ...Text field. It is assigned in
   * the constructor only after that field has been set.
   */
  String backwardLabel;
  String forwardLabel;
  String refreshLabel;
  String pauseLabel;
  String continueLabel;
  String okLabel;
  String noLabel;
  String nicknameLabel;
  String passwordLabel;
  String loginButtonLabel;
  String newcomerHint;
  String freeRegisterHint;
  String forgotPasswordHint;
  String noMailPasswordHint;
  /**
   * fiveKyuLabel and wc2Label name the two problem groups. Each group has ten numbered labels, and
   * each label ends with the side shown in parentheses.
   */
  String fiveKyuLabel;
  String wc2Label;
  String kyuProblem1Label;
  String kyuProblem2Label;
  String kyuProblem3Label;
  String kyuProblem4Label;
  String kyuProblem5Label;
  String kyuProblem6Label;
  String kyuProblem7Label;
  String kyuProblem8Label;
  String kyuProblem9Label;
  String kyuProblem10Label;
  String wc2Problem1Label;
  String wc2Problem2Label;
  String wc2Problem3Label;
  String wc2Problem4Label;
  String wc2Problem5Label;
  String wc2Problem6Label;
  String wc2Problem7Label;
  String wc2Problem8Label;
  String wc2Problem9Label;
  String wc2Problem10Label;

  // Messages.
  String thinkingMessage;
  String yourTurnMessage;
  String tryAnotherPointMessage;
  String computerWinsMessage;
  String youWinMessage;
  String drawMessage;
  String selectNewGameMessage;
  String blackDoubleThreeMessage;
  String blackDoubleFourMessage;
  String blackOverlineMessage;
  String badPosFileMessage;
  String fileErrorMessage;

  // Accelerator keys.
  int accelKeyX = 'X';
  /**
   * A char literal widens to its int code, so accelKeyN holds 78 and accelKeyX holds 88. The
   * constructor never reassigns these seven keys, so they are the same for every language.
   */
  int accelKeyN = 'N';
  int accelKeyB = 'B';
  int accelKeyF = 'F';
  int accelKeyR = 'R';
  int accelKeyH = 'H';
  int accelKeyV = 'V';

  // Dialogs.
  String newGameConfirmMessage;
  String endGameConfirmMessage;
  String confirmTitle;
  String informationTitle;
  
  // Dialogs texts.
  String resizeWindowMessage;
  String loadingGameMessage;

  /**
   * These status texts are filled in both language branches, at the point after the dialog
   * messages.
   */
  String computerBlackMessage;
  String computerWhiteMessage;
  String searchingHintMessage;
  String yourTurnPlayer2Message;
  String player2WinsMessage;
  String chooseProposalMessage;
  String playAsBlackMessage;
  String gameSavedMessage;
  String firstProposalMessage;
  String secondProposalMessage;
  String choosePatternMessage;

  // Debug menu.
  String showAllItem;
  /**
   * The debug item texts are set unconditionally in the constructor, so they appear in English
   * even when the language code is "J".
   */
  String logItem;
  String detailDebugItem;
  String demoModeItem;
  String setLookaheadItem;
  String setLookahead4Item;
  String shotsnapItem;
  String compareShotsnapItem;
  String promptCItem;
  String showCurrentItem;

  // Login dialog.
  String nicknameRequiredMessage;
  /**
   * These texts only describe the login rules. Any length limit quoted in them is fixed wording
   * and is not checked anywhere in this class.
   */
  String passwordRequiredMessage;
  String nicknameLengthMessage;
  String passwordLengthMessage;
  String nicknameCharsMessage;
  String passwordCharsMessage;
  String loginFailedMessage;
   
  /**
   * Constructor builds language dependent strings.
   *
   * @param language, E: English, J: Japanese.
   */
  public LocalizedStrings(String language) {

    // Set language mode.
    this.language = language;

    // Language independent strings.
    debugLabel = "Debug";
    // These debug strings are assigned before either language branch, so they hold the same
    // English text for "E", "J" or any other code.
    showAllItem = "Show all";
    logItem = "Log";
    detailDebugItem = "Detail debug";
    demoModeItem = "Demo mode";
    setLookaheadItem = "Set lookahead";
    setLookahead4Item = "Set lookahead4";
    shotsnapItem = "Shotsnap";
    compareShotsnapItem = "Compare shotsnap";
    promptCItem = "Prompt(C)";
    showCurrentItem = "Show current";

    // The check uses an exact, case-sensitive equals, so "e" matches neither branch. A null
    // argument throws NullPointerException here, before any language string is set. Any other code
    // leaves every non-debug String field null. The field default of "J" never takes effect,
    // because the constructor overwrites it first.
    if (this.language.equals("E")) {
      // font and dialogFont receive the same face name in this branch.
      font = "TimesRoman";
      title = "Super five-stone-game";
      aboutTitle = "About super five-stone-game";
      dialogFont = "TimesRoman";
      fileMenu = "File";
      exitItem = "Exit";
      openItem = "Open";
      saveItem = "Save";
      optionMenu = "Option";
      blackLabel = "Black";
      whiteText = "White";
      levelLabel = "Level";
      lowLabel = "Low";
      ordinaryLabel = "Ordinary";
      highLabel = "High";
      highestLabel = "Highest";
      boardSizeLabel = "Board size";
      // The English size labels use a capital X, as in "15X15", while the Japanese branch uses a
      // lowercase x. Screens that compare these labels would see different text per language.
      size15Label = "15X15";
      size13Label = "13X13";
      size9Label = "9X9";
      opponentLabel = "Opponent";
      computerLabel = "Computer";
      youLabel = "You";
      promptLabel = "Prompt";
      soundLabel = "Sound";
      numberLabel = "Number";
      selectLabel = "Select";
      matchLabel = "Match";
      solutionLabel = "Solution";
      ruleLabel = "Rule";
      // There are three rule choices, and their labels are assigned in the same order in both
      // branches: no foul, Renju, then with foul.
      noFoulRuleLabel = "Five in row(No foul)";
      renjuRuleLabel = "Renju(RIF Rule)";
      withFoulRuleLabel = "Five in row(with foul)";
      gameMenu = "Game";
      newGameText = "New game";
      backwardText = "Backward";
      forwardText = "Forward";
      changeSideText = "Change Side";
      pauseText = "Pause";
      continueText = "Continue";
      displayMenu = "Display";
      toolbarItem = "Toolbar";
      statusbarItem = "Statusbar";
      timeItem = "Time";
      refreshText = "Refresh";
      foulsItem = "Fouls";
      helpMenu = "Help";
      renjuRuleItem = "Renju rule";
      aboutItem = "About";
      homePageItem = "Home page";
      helpItem = "Help";
      problemMenu = "Problem";
      fiveKyuLabel = "5kyu";
      wc2Label = "Wc2";

      // The side in parentheses runs Black for problems 1 to 5, White for 6 to 9, and Black for
      // 10. The Japanese branch repeats this pattern item for item.
      kyuProblem1Label = "5kyu_1(Black)";
      kyuProblem2Label = "5kyu_2(Black)";
      kyuProblem3Label = "5kyu_3(Black)";
      kyuProblem4Label = "5kyu_4(Black)";
      kyuProblem5Label = "5kyu_5(Black)";
      kyuProblem6Label = "5kyu_6(White)";
      kyuProblem7Label = "5kyu_7(White)";
      kyuProblem8Label = "5kyu_8(White)";
      kyuProblem9Label = "5kyu_9(White)";
      kyuProblem10Label = "5kyu_10(Black)";

      // The Wc2 sides run White, White, Black, Black, Black, Black, White, Black, White, Black.
      // The Japanese list below matches this item for item.
      wc2Problem1Label = "Wc2_1(White)";
      wc2Problem2Label = "Wc2_2(White)";
      wc2Problem3Label = "Wc2_3(Black)";
      wc2Problem4Label = "Wc2_4(Black)";
      wc2Problem5Label = "Wc2_5(Black)";
      wc2Problem6Label = "Wc2_6(Black)";
      wc2Problem7Label = "Wc2_7(White)";
      wc2Problem8Label = "Wc2_8(Black)";
      wc2Problem9Label = "Wc2_9(White)";
      wc2Problem10Label = "Wc2_10(Black)";

      // These copies must come after the ...Text assignments above. Placed earlier, they would
      // copy null. Here newGameLabel becomes "New game" and pauseLabel becomes "Pause".
      newGameLabel = newGameText;
      backwardLabel = backwardText;
      forwardLabel = forwardText;
      refreshLabel = refreshText;
      pauseLabel = pauseText;
      continueLabel = continueText;
      okLabel = "Ok";
      noLabel = "No";

      // Every message key assigned here is assigned again in the Japanese branch, so code that
      // reads any of them gets a non-null value for either supported code.
      thinkingMessage = "Thinking, please wait.";
      yourTurnMessage = "Your turn.";
      tryAnotherPointMessage = "Try another point.";
      computerWinsMessage = "Computer wins the game.";
      youWinMessage = "You win the game.";
      drawMessage = "It's a draw.";
      resizeWindowMessage = "Resize the window bigger.";
      newGameConfirmMessage = "Do you want to begin a new game?";
      confirmTitle = "Confirm";
      informationTitle = "Information";
      endGameConfirmMessage = "Do you want to end the game?";
      selectNewGameMessage = "Please select [New game].";
      blackDoubleThreeMessage = "Black double-three.";
      blackDoubleFourMessage = "Black double-four.";
      blackOverlineMessage = "Black overline.";
      badPosFileMessage = "This is not a correct pos file.";
      fileErrorMessage = "File error.";
      loadingGameMessage = "Loading game ...";
      chooseProposalMessage = "Please choose one from the two proposals.";
      playAsBlackMessage = "Would you like to play as Black?";
      choosePatternMessage = "Please choose one from the opening  patterns.";
      firstProposalMessage = "Please make the first proprosals for 5th stone.(BLACKIS CHOICE)";
      secondProposalMessage = "Please make the second proprosals   for 5th stone.(BLACKIS CHOICE)";
      computerBlackMessage = "Computer choose playing as black.";
      computerWhiteMessage = "Computer choose playing as white.";
      searchingHintMessage = "Searching hint, please wait.";
      yourTurnPlayer2Message = "Your turn.(Player2)";
      player2WinsMessage = "Player2 wins the game.";
      gameSavedMessage = "Game saved.";

      // The leading spaces in passwordLabel and the hint texts are part of the stored strings, so
      // any layout that shows them displays the indentation as-is.
      nicknameLabel = "Nickname";
      passwordLabel = "    Password";
      loginButtonLabel = "Login";
      newcomerHint = "  If you are a newcomer, input nickname/password as you like.";
      freeRegisterHint = "  (It's free to register and use)";
      forgotPasswordHint = "  If you forget you password or nickname, login with new nickname please.";
      noMailPasswordHint = "  Don't send me mail to ask password please.";

      // The login validation texts come in required, length and characters pairs, one for each
      // input field, followed by a single failure message.
      nicknameRequiredMessage = "Please input nickname.";
      passwordRequiredMessage = "Please input password.";
      nicknameLengthMessage = "Nickname must be shorter than 10 characters.";
      passwordLengthMessage = "Password must be shorter than 10 characters.";
      nicknameCharsMessage = "Only alpha and number can be used in nickname.";
      passwordCharsMessage = "Only alpha and number can be used in password.";
      loginFailedMessage = "Wrong password or the nickname is used.";
    }
    
    // This is a separate if rather than an else-if. A string cannot equal both "E" and "J", so at
    // most one branch runs for any argument.
    if (this.language.equals("J")) {
      // A single Japanese face name is used for both the main font and the dialog font, mirroring
      // the English branch.
      font = "ＭＳ明朝";
      title = "スーパー五目並べ";
      aboutTitle = "スーパー五目並べについて";
      dialogFont = "ＭＳ明朝";
      fileMenu = "ﾌｧｲﾙ";
      exitItem = "終了";
      openItem = "開く";
      saveItem = "保存";
      optionMenu = "設定";
      blackLabel = "黒番";
      whiteText = "白番";
      levelLabel = "ﾚﾍﾞﾙ";
      lowLabel = "低い";
      ordinaryLabel = "普通";
      highLabel = "高い";
      highestLabel = "最強";
      boardSizeLabel = "盤の大きさ";
      // The lowercase x here differs from the English "15X15" form, so the two languages produce
      // different size label strings.
      size15Label = "15x15";
      size13Label = "13x13";
      size9Label = "9x9";
      opponentLabel = "相手";
      computerLabel = "ｺﾝﾋﾟｭｰﾀ";
      youLabel = "あなた";
      promptLabel = "ﾋﾝﾄ";
      soundLabel = "効果音";
      numberLabel = "着手順";
      selectLabel = "選択";
      matchLabel = "試合";
      solutionLabel = "問題";
      ruleLabel = "ﾙｰﾙ";
      noFoulRuleLabel = "五目並べ(反則なし)";
      renjuRuleLabel = "連珠(RIFルール)";
      withFoulRuleLabel = "五目並べ(反則あり)";
      gameMenu = "対局";
      newGameText = "新規";
      backwardText = "戻る";
      forwardText = "進む";
      changeSideText = "サイド交換";
      pauseText = "一時停止";
      continueText = "続き";
      displayMenu = "表示";
      toolbarItem = "ﾂｰﾙﾊﾞｰ";
      statusbarItem = "ｽﾃﾞﾀｰｽﾊﾞｰ";
      timeItem = "時間";
      refreshText = "再表示";
      foulsItem = "禁手";
      helpMenu = "ﾍﾙﾌﾟ";
      renjuRuleItem = "連珠ﾙｰﾙ";
      aboutItem = "ﾊﾞｰｼﾞｮﾝ情報";
      homePageItem = "ﾎｰﾑﾍﾟｰｼﾞ";
      helpItem = "ﾍﾙﾌﾟ";
      problemMenu = "詰め連珠";
      fiveKyuLabel = "５級";
      wc2Label = "ＷＣ２";

      // Each Japanese problem label keeps the same number and side as its English counterpart.
      // Only the group prefix and the side text are localized.
      kyuProblem1Label = "５級_1(黒勝)";
      kyuProblem2Label = "５級_2(黒勝)";
      kyuProblem3Label = "５級_3(黒勝)";
      kyuProblem4Label = "５級_4(黒勝)";
      kyuProblem5Label = "５級_5(黒勝)";
      kyuProblem6Label = "５級_6(白勝)";
      kyuProblem7Label = "５級_7(白勝)";
      kyuProblem8Label = "５級_8(白勝)";
      kyuProblem9Label = "５級_9(白勝)";
      kyuProblem10Label = "５級_10(黒勝)";

      wc2Problem1Label = "Wc2_1(白勝)";
      wc2Problem2Label = "Wc2_2(白勝)";
      wc2Problem3Label = "Wc2_3(黒勝)";
      wc2Problem4Label = "Wc2_4(黒勝)";
      wc2Problem5Label = "Wc2_5(黒勝)";
      wc2Problem6Label = "Wc2_6(黒勝)";
      wc2Problem7Label = "Wc2_7(白勝)";
      wc2Problem8Label = "Wc2_8(黒勝)";
      wc2Problem9Label = "Wc2_9(白勝)";
      wc2Problem10Label = "Wc2_10(黒勝)";

      // As in the English branch, these label copies follow the ...Text assignments, so each label
      // receives the Japanese text just set, such as the value of newGameText.
      newGameLabel = newGameText;
      backwardLabel = backwardText;
      forwardLabel = forwardText;
      refreshLabel = refreshText;
      newGameLabel = newGameText;
      backwardLabel = backwardText;
      forwardLabel = forwardText;
      refreshLabel = refreshText;
      pauseLabel = pauseText;
      continueLabel = continueText;
      // okLabel and noLabel are plain literals rather than copies, so they do not depend on the
      // order of the earlier assignments.
      okLabel = "はい";
      noLabel = "いいえ";

      // This list assigns the same message fields as the English branch, with no extra or missing
      // keys, so a switch between "E" and "J" changes only the text.
      thinkingMessage = "考えています。しばらくお待ち下さい。";
      yourTurnMessage = "あなたの番です。";
      tryAnotherPointMessage = "既に石があります。";
      computerWinsMessage = "ｺﾝﾋﾟｭｰﾀの勝ちです。";
      youWinMessage = "あなたの勝ちです。";
      drawMessage = "引き分けです。";
      resizeWindowMessage = "ウインドウのサイズを大きくして下さい。";
      newGameConfirmMessage = "新しい対局を開始しますか？";
      confirmTitle = "確認";
      informationTitle = "情報";
      endGameConfirmMessage = "ゲームを終了しますか？";
      selectNewGameMessage = "「新規」を選択して下さい。";
      blackDoubleThreeMessage = "三三禁手。";
      blackDoubleFourMessage = "四四禁手。";
      blackOverlineMessage = "長連禁手。";
      badPosFileMessage = "これは正しいＰｏｓファイルではありません。";
      fileErrorMessage = "ファイルエラーです。";
      loadingGameMessage = "ゲームを読み込み中です。";
      chooseProposalMessage = "２ヶ所のうちの一方を選択して下さい。";
      playAsBlackMessage = "黒番を選びますか。";
      choosePatternMessage = "基本珠型から一つを選択して下さい。";
      firstProposalMessage = "５手目として２ヶ所の一つを指定して下さい。";
      secondProposalMessage = "５手目として２ヶ所のもう一つを指定して下さい。";
      computerBlackMessage = "コンピュータは黒番を選択しました。";
      computerWhiteMessage = "コンピュータは白番を選択しました。";
      searchingHintMessage = "ヒントを探しています。しばらくお待ち下さい。";
      yourTurnPlayer2Message = "あなたの番です。（プレヤー２）";
      player2WinsMessage = "プレヤー２の勝ちです。";
      gameSavedMessage = "ゲームが保存されました。";

      // passwordLabel here begins with full-width spaces, while the English version uses ASCII
      // spaces. Any width-based alignment therefore differs between the two languages.
      nicknameLabel = "ニックネーム";
      passwordLabel = "　　メールアドレス";
      loginButtonLabel = "ログイン";
      newcomerHint = "  初めて来られた方は、好きなニックネームとメールアドレスを入力してください。";
      freeRegisterHint = "  (登録、利用は無料です）";
      forgotPasswordHint = "  ニックネームを忘れた場合、新しいニックネームでログインしてください。";
      noMailPasswordHint = "  ニックネームの問い合わせは回答しませんので、あらかじめご了承ください。";

      // These fields match the English validation messages one to one and are used by name, so the
      // wording can change without affecting which check shows which message.
      nicknameRequiredMessage = "ニックネームを入力してください。";
      passwordRequiredMessage = "メールアドレスを入力してください。";
      nicknameLengthMessage = "ニックネームを10桁以内にしてください。";
      passwordLengthMessage = "メールアドレスを30桁以内にしてください。";
      nicknameCharsMessage = "ニックネームに英数字を使ってください";
      passwordCharsMessage = "メールアドレスに英数字を使ってください";
      loginFailedMessage = "メールアドレスが間違っているか、ニックネームが既に使われています。";
    }
  }
}
