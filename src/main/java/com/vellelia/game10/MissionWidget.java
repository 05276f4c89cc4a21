/*
 * Runs one timed mission's on-screen panel: a title band, the rule text, a ring gauge around a
 * live count or a check or cross, and a coin reward label. setMission loads the rule, counts,
 * timer and reward, then lays the panel out again from the measured rule text. attach connects the
 * reward listener and creates the coin scatter. Each frame the owner calls updateTimer and render,
 * game events call the advance method matching the rule, and checkMissionOutcome settles the
 * result. Layout shares boldFont's scale, DrawUtils.layout and DrawUtils.builder, so every use
 * sets or clears them first.
 */
package com.vellelia.game10;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import app.text.ProgressRing;
import app.text.LocalizedStrings;

/**
 * Mission panel widget. render turns FORWARD into TIPS. checkMissionOutcome moves TIPS to
 * COLLAPSE2 (timer still running), SUCCESS or INACTIVE. COLLAPSE2 ends in IDLE after 0.2 s.
 * startTransition moves IDLE to COLLAPSE, which returns to TIPS after 0.2 s. SUCCESS ends in
 * INACTIVE when the coin scatter finishes.
 */
public final class MissionWidget {
    /**
     * Holds one of the STATE_ constants. It starts at STATE_INACTIVE and is changed only by
     * setMission, render, startTransition and checkMissionOutcome.
     */
    private   int                          state;            // mission state
    /**
     * This is null until attach creates it, and setMission repositions its coins only once it
     * exists.
     */
    private   CoinScatter                  scatter;          // mission done coin scatter animation
    private   MissionRewardListener        listener;         // mission reward listener
    /**
     * Values 0 to 2 and 10 to 12 pick rule texts and advance methods. The value also indexes
     * GameState.missionDoneFailCounts when the outcome is recorded.
     */
    private   int                          ruleId;           // mission rule id
    /**
     * Before width scaling it is 900 wide at x 150 and centred on y 960. The constructor and
     * setMission then change its bottom edge but keep its top edge.
     */
    private   Rectangle                    panel;            // mission panel area
    private   float                        headerY;          // header y position
    private   float                        lineHeight;       // text line height
    private   Rectangle                    subPanel;         // sub-message panel area
    private   float                        bodyY;            // body text y position
    /**
     * textHeight is first the height of an "M" at body scale. setMission replaces it with the
     * measured height of the full rule text, which then positions barY.
     */
    private   float                        textHeight,       // body text height
                                           barY,             // progress bar y position
                                           barSize;          // progress bar size

    private   float                        counterHeight;    // counter text height

    // mission internal state
    private   SecureNumbers.SecureFloat     timer;            // remaining mission time
    private   SecureNumbers.SecureFloat     backupTimer;      // copy of the mission time
    /**
     * The advance methods clamp this count to targetCount, and the checks compare them with >=.
     */
    private   SecureNumbers.SecureInt        currentCount,     // current mission progress count
                                           targetCount;      // count at which the mission is completed
    /**
     * progress is currentCount divided by targetCount and sets the fill of the coloured gauge
     * arcs. elapsed counts seconds in the current timed state.
     */
    private   float                        progress,         // progress of completing the tasks
                                           elapsed;

    private   float                        centerX,          // x center point of the progress bar
                                           iconX,
                                           iconY;
    private Rectangle                      iconBounds;       // mission status icon
    /**
     * iconRadius is the gauge radius inside the folded icon, and digitHeight is the height of "0"
     * at the small scale. Both are fixed in the constructor.
     */
    private float                          iconRadius,
                                           digitHeight;

    /**
     * Each pair is a boldFont x-scale, multiplied by DrawUtils.getScaleX(), and a y-scale.
     * boldFont is shared, so every draw and every measurement sets its pair first.
     */
    private   float                        headerScale = 1.6f,
                                           headerFontScale = 1.3f,
                                           bodyScale = 1.2f,
                                           bodyFontScale = 0.9f,
                                           counterScale = 1.6f,
                                           counterFontScale = 1.3f,
                                           smallScale = 0.5f,
                                           smallFontScale = 0.5f;

    /**
     * setMission sets it to 0. checkMissionOutcome adds 2 when the panel folds, and updateTimer
     * holds the timer still while isOne() is true.
     */
    private SecureNumbers.SecureInt          counter;
    /**
     * One ring object is drawn many times per frame, and its progress and colour are set again
     * before each group of draws.
     */
    private ProgressRing                   ring;
    /**
     * Holds the reward label's layout. render draws its text and coin directly from its fields.
     */
    private TextLabel                      label;
    /**
     * The coin reward is copied into the listener's reward by both attach and setMission, so the
     * coin counter adds this amount.
     */
    private SecureNumbers.SecureInt          reward;

    Color                                  shadowColor;
    Color                                  panelColor;
    Color                                  accentColor;
    Color                                  textColor;
    Color                                  mutedColor;
    Color                                  successColor;

    /**
     * setMission sets STATE_FORWARD. STATE_INACTIVE is both the starting state and the final one.
     */
    private final static int               STATE_FORWARD = 0,
                                           STATE_TIPS = 1,
                                           STATE_SUCCESS = 2,
                                           STATE_COLLAPSE2 = 3,
                                           STATE_COLLAPSE = 4,
                                           STATE_IDLE = 5,
                                           STATE_INACTIVE = 6;
    /**
     * Lays everything out once from the current scale values. Each height comes from setting
     * boldFont's scale and measuring a sample string into DrawUtils.layout, so each setScale must
     * come before its setText.
     */
    MissionWidget() {
        counter = new SecureNumbers.SecureInt(0);
        timer = new SecureNumbers.SecureFloat();
        backupTimer = new SecureNumbers.SecureFloat();
        currentCount = new SecureNumbers.SecureInt();
        targetCount = new SecureNumbers.SecureInt();
        reward = new SecureNumbers.SecureInt();
        elapsed = 0.f;
        state = STATE_INACTIVE;
        counter.set(0);
        // At uiScale 1 the panel is 765 tall and spans y 577.5 to 1342.5 before width scaling.
        float panelHeight = GameContext.uiScale * 765f;
        panel = new Rectangle(150F, 960F - panelHeight * 0.5f,900F,panelHeight);
        // Scaling happens before headerY, subPanel and bodyY are derived, so all of them use the
        // scaled rectangle.
        DrawUtils.scaleWidth(panel);

        // Main text center point
        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * headerScale, headerFontScale);
        DrawUtils.layout.setText(GameAssets.boldFont,"M");
        // headerY sits half an 'M' height below the panel top, measured right after the header
        // font setup.
        headerY = panel.y + panel.height - DrawUtils.layout.height * 0.5f;
        lineHeight = DrawUtils.layout.height;

        // This is the top band of the panel, two header lines tall. It stays aligned because later
        // panel stretches keep the top edge.
        subPanel = new Rectangle(panel.x, panel.y + panel.height - lineHeight * 2.0f,panel.width,lineHeight * 2.f);

        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * bodyScale, bodyFontScale);
        DrawUtils.layout.setText(GameAssets.boldFont, "M");
        // bodyY is measured in lineHeight, the header "M" height, not the body one. It therefore
        // sits 3.25 header lines below the panel top.
        bodyY = panel.y + panel.height - lineHeight * 3.25f;
        textHeight = DrawUtils.layout.height;

        // ------------------------------------------------------------------------------------------------------------
        // Circular progressbars ---------------------------------------------------------------------------
        ring = new ProgressRing(GameAssets.whiteCircleOutlinedRegion, 600F, 960F, 100F, 100F);
        ring.setProgress(0.f);
        ring.prepare();
        ring.refresh();
        ring.setProgress(0.25f);
        ring.setColor(Color.CORAL);

        // barSize is the inner gauge radius. The grey rings drawn by render reach out to barSize +
        // 24, which is 144 at 120.
        barSize = 120F;
        centerX = 600F;
        // This is the initial bar position. setMission recomputes barY from the actual rule text.
        barY = bodyY - textHeight * 4.f - GameContext.scaleFactor * 150f;

        // ------------------------------------------------------------------------------------------------------------
        // Progress Text Counter --------------------------------------------------------------------------------------
        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * counterScale, counterFontScale);
        DrawUtils.layout.setText(GameAssets.boldFont, "M");
        // The count is drawn at counter scale, and this height is used to centre it vertically on
        // barY.
        counterHeight = DrawUtils.layout.height;
        // ------------------------------------------------------------------------------------------------------------
        // SHARED PROPERTIES ------------------------------------------------------------------------------------------
        shadowColor = new Color(0F, 0F, 0F, 0.2F);
        panelColor = new Color(0.9607843F, 0.9607843F, 0.9607843F, 1F);
        accentColor = new Color(0.75686276F, 0.23921569F, 0.2901961F, 1F);
        textColor = new Color(1F, 1F, 1F, 1F);
        mutedColor = Color.GRAY;
        successColor = Color.LIME;
        // ------------------------------------------------------------------------------------------------------------

        label = new TextLabel();

        label.shadowColor = mutedColor;
        // With color null, the label draws only its mutedColor text and a translucent black coin
        // shadow.
        label.color = null;
        // ------------------------------------------------------------------------------------------------------------
        float labelY = barY - barSize * 1.65f * GameContext.scaleFactor;
        // stretch the panel down to the label while keeping its top edge
        panel.y = (panel.y + panel.height) - (panel.height = textHeight * 3.5f + ((panel.y + panel.height) - labelY));

        // The reward is formatted as 0 here only to measure the label, and setMission replaces the
        // text. format writes into DrawUtils.builder, so the next line clears it.
        label.text = DrawUtils.format(LocalizedStrings.getText(84), 0).toString();
        DrawUtils.builder.setLength(0);

        label.fontScale = 1.55f;
        label.fontScaleY = 1.3f;

        // The label is measured at its own scales, so textWidth and textHeight match what render
        // draws.
        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * label.fontScale, label.fontScaleY);
        DrawUtils.layout.setText(GameAssets.boldFont, label.text);
        label.textWidth = DrawUtils.layout.width;
        label.textHeight = DrawUtils.layout.height;
        label.padLeft = 12f;
        // The coin is drawn with padRight and padBottom as its width and height: 1.95 label text
        // heights, with the width also scaled by uiScale.
        label.padRight = label.padBottom = label.textHeight * 1.95f;
        label.padRight = label.padRight * GameContext.uiScale;
        label.halign = Align.center;
        label.valign = Align.top;
        label.direction = Align.right;

        label.spacing = 0.8f;

        label.setX(centerX, true);
        label.setY((labelY), false);


        // Before scaling the folded icon box is 185 square at x -20, so it starts slightly past
        // the left edge.
        iconBounds = new Rectangle(-20f, 768f, 185f, 185f);
        // The box is scaled before its centre and radius are taken from it, and those values
        // follow the scaled size.
        DrawUtils.scaleWidth(iconBounds);
        // For an unscaled 185 box, the radius is about 52.7 and the centre about (79.9, 845.7),
        // that is 54% across and 42% up.
        iconRadius = iconBounds.width * .285f;
        iconX = iconBounds.x + iconBounds.width * .54f;
        iconY = iconBounds.y + iconBounds.height * .42f;

        // An unscaled 185 box gives 1.233, so smallScale becomes about 0.617. These fields are
        // multiplied only here.
        float iconScale = iconBounds.width / 150f;
        smallScale *= iconScale;
        smallFontScale *= iconScale;
        // digitHeight is measured after smallScale is adjusted, so it matches the icon's time and
        // count text.
        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * smallScale, smallFontScale);
        DrawUtils.layout.setText(GameAssets.boldFont, "0");
        digitHeight = DrawUtils.layout.height;
    }

    /**
     * Draws one frame for the current state and advances its timed transitions. A switch made here
     * shows its new drawing on the next call. The switch from FORWARD draws nothing on its own
     * frame, because the branches are exclusive.
     */
    final void render(float delta) {
        if (state == STATE_FORWARD) {
            // A negative ruleId keeps the widget in FORWARD, drawing nothing.
            if (ruleId >= 0) {
                state = STATE_TIPS;
            }
        } else if (state == STATE_TIPS || state == STATE_SUCCESS) {
            // elapsed grows in both TIPS and SUCCESS. In TIPS it feeds the 0.5 s wait in
            // checkMissionOutcome, and in SUCCESS it is not read.
            elapsed += delta;
            // Shadow ...................................................................................................
            GameContext.spriteBatch.setColor(shadowColor);
            // Drawing goes back to front: shadows, then fills, then bevels, with text and rings on
            // top.
            GameAssets.whiteFillRoundedShadowPatch.draw(GameContext.spriteBatch,panel.x + 15F, panel.y - 25F, panel.width + 15F, panel.height);
            // background panel .........................................................................................
            GameContext.spriteBatch.setColor(panelColor);
            GameAssets.whiteFillRoundedPatch.draw(GameContext.spriteBatch,panel.x, panel.y, panel.width, panel.height);
            GameContext.spriteBatch.setColor(1F,1F,1F,1F);
            // The bevel is drawn in white, so it is not tinted, over the tinted fill.
            GameAssets.whiteFillRoundedBevelPatch.draw(GameContext.spriteBatch,panel.x, panel.y, panel.width, panel.height);
            // .. Shadow ................................................................................................
            GameContext.spriteBatch.setColor(shadowColor);
            // The header band gets the same shadow, fill and bevel, each widened by 10 units on
            // every side.
            GameAssets.whiteFillRoundedShadowPatch.draw(GameContext.spriteBatch,subPanel.x - 10f + 5f, subPanel.y - 10f - 15f, subPanel.width + 20f, subPanel.height + 20f);
            //.. Sub Panel ..............................................................................................
            GameContext.spriteBatch.setColor(accentColor);
            GameAssets.whiteFillRoundedPatch.draw(GameContext.spriteBatch,subPanel.x - 10f, subPanel.y - 10f, subPanel.width + 20f, subPanel.height + 20f);
            GameContext.spriteBatch.setColor(1f,1f,1f,1f);
            GameAssets.whiteFillRoundedBevelPatch.draw(GameContext.spriteBatch,subPanel.x - 10f, subPanel.y - 10f, subPanel.width + 20f, subPanel.height + 20f);
            // Title Shadow .........................................................................................................
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * headerScale, headerFontScale);
            GameAssets.boldFont.setColor(shadowColor);
            // The shadow is drawn 2 units left and up from the title, which is centred at x 600,
            // the same as centerX.
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(83), 598f, headerY + 2f,0f,Align.center,false);
            // Title .........................................................................................................
            GameAssets.boldFont.setColor(textColor);
            // The title is string 83 at header scale. The same string is drawn twice, shadow
            // first.
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(83), 600f, headerY,0f,Align.center,false);

            // ------------------------------------------------------------------------------------------------------------
            // Progress Text Counter --------------------------------------------------------------------------------------
            boolean showProgress = false;
            boolean missionDone = false;

            // A positive timer shows the live count. Otherwise a check or a cross is shown,
            // depending on whether targetCount was reached.
            if (timer.isPositive()) {
                // Mission Progress COUNTER ...............................................................................
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * counterScale, counterFontScale);
                GameAssets.boldFont.setColor(mutedColor);
                // BitmapFont.draw takes the text's top edge as y, so raising it by half the "M"
                // height centres the digits on barY.
                GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(currentCount.get()), 600f, barY + counterHeight * 0.5f,0f,Align.center,false);
                showProgress = true;

            } else if (currentCount.get() >= targetCount.get()) {
                missionDone = true;
                // Mission DONE ...........................................................................................
                float s = barSize * 0.6f;

                GameContext.spriteBatch.setColor(0f,1f,0f,1f);
                GameContext.spriteBatch.draw(GameAssets.checkOnRegion, centerX - s, barY - s * GameContext.scaleFactor, s * 2f, s * 2f * GameContext.scaleFactor);
            } else {
                // Mission FAILED .........................................................................................
                float s = barSize * 0.6f;
                GameContext.spriteBatch.setColor(1f,0f,0f,1f);
                GameContext.spriteBatch.draw(GameAssets.checkOffRegion, centerX - s, barY - s * GameContext.scaleFactor, s * 2f, s * 2f * GameContext.scaleFactor);
            }

            // Mission description ........................................................................................
            int textId = ruleId;
            String suffix;
            if (textId >= 10) {
                textId -= 10;
                suffix = LocalizedStrings.getText(88);
            } else {
                suffix = "";
            }
            textId += 89;
            // format writes the rule text with the target count into DrawUtils.builder. Its return
            // value is not used, and the next line reads the builder.
            DrawUtils.format(LocalizedStrings.getText(textId), targetCount.get());
            String ruleText = DrawUtils.builder.append(suffix).toString();
            // DrawUtils.builder is shared scratch that format writes into. It is cleared
            // after each use, or the next text would start with this one.
            DrawUtils.builder.setLength(0);
            String message;
            if (showProgress) {
                String timeText = DrawUtils.formatTime(timer.get());
                // String 87 is appended to the rule text, and the combined string is then
                // formatted with the remaining time.
                message = DrawUtils.format(DrawUtils.formatString("%s%s", ruleText, LocalizedStrings.getText(87)), timeText).toString();
            } else if (missionDone) {
                // The combined string is then formatted with an opening colour tag and the closing
                // [] tag, so the status can be coloured under markup.
                String text = DrawUtils.formatString("%s%s", ruleText, LocalizedStrings.getText(85));
                DrawUtils.formatString(text, "", "");
                message = DrawUtils.formatString(text, "[#00AF00]", "[]");
            } else {
                String text = DrawUtils.formatString("%s%s", ruleText, LocalizedStrings.getText(86));
                DrawUtils.formatString(text, "", "");
                message = DrawUtils.formatString(text, "[#FF0000]", "[]");
            }
            // This clears whatever the formatting left in the shared builder before the next user.
            DrawUtils.builder.setLength(0);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * bodyScale, bodyFontScale);
            GameAssets.boldFont.setColor(mutedColor);
            // Markup is on only for this draw, so the [#00AF00] and [#FF0000] tags colour the
            // status text. It is turned off again so other text drawn with boldFont shows brackets
            // literally.
            GameAssets.boldFont.getData().markupEnabled = true;
            GameAssets.boldFont.draw(GameContext.spriteBatch, message, 600f, bodyY, 0f, Align.center, false);
            GameAssets.boldFont.getData().markupEnabled = false;

            // ------------------------------------------------------------------------------------------------------------
            // Circular Progressbars --------------------------------------------------------------------------------------
            float borderSize = barSize;
            // With progress 1 the grey rings are full circles. At barSize 120 they sit at radius
            // 120, 128, 136 and 144. Widths use the radius, and heights also multiply it by
            // scaleFactor.
            ring.setProgress(1f);
            ring.setColor(Color.DARK_GRAY);
            ring.draw(GameContext.spriteBatch,centerX - borderSize,barY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 8f;
            ring.draw(GameContext.spriteBatch,centerX - borderSize,barY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 8f;
            ring.draw(GameContext.spriteBatch,centerX - borderSize,barY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 8f;
            ring.draw(GameContext.spriteBatch,centerX - borderSize,barY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            // core border
            borderSize = barSize + 3f;
            // The coloured arc is four rings at radius 123, 130, 136 and 142, inside the grey
            // track, filled to progress.
            ring.setProgress(progress);
            ring.setColor(successColor);
            ring.draw(GameContext.spriteBatch,centerX - borderSize,barY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 7f;
            ring.draw(GameContext.spriteBatch,centerX - borderSize,barY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 6f;
            ring.draw(GameContext.spriteBatch,centerX - borderSize,barY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 6f;
            ring.draw(GameContext.spriteBatch,centerX - borderSize,barY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            // Only TIPS shows the reward label. In SUCCESS the flying coins take its place.
            if (state == STATE_TIPS) {
                // mission label
                label.setText(DrawUtils.formatString(LocalizedStrings.getText(84),reward.get()));
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * label.fontScale, label.fontScaleY);
                if (label.color != null) {
                    GameAssets.boldFont.setColor(label.color);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, label.text, label.textX + 2f, label.textY - 2f, 0f, label.halign, false);
                }
                GameAssets.boldFont.setColor(label.shadowColor);
                GameAssets.boldFont.draw(GameContext.spriteBatch, label.text, label.textX, label.textY, 0f, label.halign, false);

                if (label.color != null) {
                    GameContext.spriteBatch.setColor(label.color);
                } else {
                    GameContext.spriteBatch.setColor(0f,0f,0f,0.2f);
                }

                // Coin shadow
                GameContext.spriteBatch.draw(GameAssets.particle01Texture,0f + label.drawX, label.drawY - 18f,18f + label.padRight, 18f + label.padBottom);

                // The batch colour is reset to white so the coin texture is drawn untinted. The
                // shadow patch above is 18 units larger each way and sits 18 units lower.
                GameContext.spriteBatch.setColor(1f,1f,1f, 1f);


                GameContext.spriteBatch.draw(GameAssets.coinTexture,label.drawX, label.drawY,label.padRight, label.padBottom);

            } else if (state == STATE_SUCCESS) {
                scatter.alpha -= delta;
                // Coin steps are timed by alpha counting down in seconds. Case 0 plays the sound
                // and starts a 0.25 s burst along the random velocities from setMission. Case 1
                // then freezes the coins for 1 s. Case 2 aims them at the target, which they reach
                // while case 3 counts down 1 s. Index 4 ends the animation. alpha is decremented
                // above before the switch, and case 0 overwrites it.
                switch (scatter.index) {
                    case 0: {
                        // index leaves 0 on the first SUCCESS frame, so the throw sound plays once
                        // per scatter run.
                        scatter.index = 1;
                        scatter.alpha = 0.25f;
                        if (GameState.soundOn) {
                            // A null sound is skipped, so a missing asset only leaves the throw
                            // silent.
                            Sound sound = GameAssets.coinsThrowSound;
                            if (sound != null) sound.play(1f, 1f, 0f);
                        }
                        break;
                    }
                    case 1: {
                        if (scatter.alpha < 0) {
                            scatter.index = 2;
                            scatter.alpha = 1f;
                            int i = 0;
                            while (i < 9) {
                                scatter.velocities[i].x = 0f;
                                scatter.velocities[i].y = 0f;
                                i++;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (scatter.alpha < 0) {
                            scatter.index = 3;
                            scatter.alpha = 1f;
                            int i = 0;
                            while (i < 9) {
                                // The velocity is the whole remaining distance per second, so over
                                // the 1 s countdown each coin reaches (targetX, targetY). For
                                // example, a coin 300 units left of the target moves at 300
                                // units/s.
                                scatter.velocities[i].x = scatter.targetX - scatter.hitBoxes[i].x;
                                scatter.velocities[i].y = scatter.targetY - scatter.hitBoxes[i].y;
                                i++;
                            }

                            // This runs once, on the frame the coins start towards the target.
                            // parent must be a GameScreen.MissionListener, or the cast throws
                            // ClassCastException.
                            if (scatter.parent != null) {
                                ((GameScreen.MissionListener)scatter.parent).outer.coinCounter.addCoins(0.75F, ((GameScreen.MissionListener)scatter.parent).reward.get());
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (scatter.alpha < 0) {
                            scatter.index = 4; // done
                        }
                        break;
                    }
                    default:
                }
                // Movement runs on every SUCCESS frame whatever the step, with zero velocity
                // during the pause. The arrays must hold at least 9 entries.
                for (int i = 0; i < 9; i ++) {
                    scatter.hitBoxes[i].x += scatter.velocities[i].x * delta;
                    scatter.hitBoxes[i].y += scatter.velocities[i].y * delta;
                }
                // Coin shadow
                GameContext.spriteBatch.setColor(0f,0f,0f,0.2f);
                for (int i = 0; i < 9; i ++) GameContext.spriteBatch.draw(GameAssets.particle01Texture,0f + scatter.hitBoxes[i].x, scatter.hitBoxes[i].y - 18f,18f + scatter.hitBoxes[i].width, 18f + scatter.hitBoxes[i].height);
                GameContext.spriteBatch.setColor(1f,1f,1f, 1f);
                for (int i = 0; i < 9; i ++) GameContext.spriteBatch.draw(GameAssets.coinTexture,scatter.hitBoxes[i].x, scatter.hitBoxes[i].y,scatter.hitBoxes[i].width, scatter.hitBoxes[i].height);
                // This is checked after drawing, so the last coin frame is still shown.
                if (scatter.index == 4) state = STATE_INACTIVE;
            }
        } else if (state == STATE_COLLAPSE2) {
            elapsed += delta;
            // This lasts 0.2 s. The state flips on the frame that crosses 0.2, so t can slightly
            // exceed 1 on that frame. Only the shadow patch is drawn while it moves.
            if (elapsed >= 0.2f) {
                state = STATE_IDLE;
            }
            // animation progress (0..1)
            float t = 1f * elapsed / 0.2f;

            // The panel and icon rectangles are read again each frame, so changing either during
            // the 0.2 s changes the animation's path.
            float sx = panel.x;
            float sy = panel.y;
            float sw = panel.width;
            float sh = panel.height;

            float tx = iconBounds.x;
            float ty = iconBounds.y;
            float tw = iconBounds.width;
            float th = iconBounds.height;

            sx = util.MathUtil.lerp(tx, sx, t, sx);
            sy = util.MathUtil.lerp(ty, sy, t, sy);
            sw = util.MathUtil.lerp(tw, sw, t, sw);
            sh = util.MathUtil.lerp(th, sh, t, sh);
            // ................................................................
            GameContext.spriteBatch.setColor(shadowColor);
            GameAssets.whiteFillRoundedShadowPatch.draw(GameContext.spriteBatch,sx, sy, sw, sh);
        } else if (state == STATE_COLLAPSE) {
            // startTransition sets elapsed to 0 before this state begins, so t runs from 0 to
            // about 1.
            elapsed += delta;
            if (elapsed >= 0.2f) {
                state = STATE_TIPS;
            }
            float t = 1f * elapsed / 0.2f;

            float tx = iconBounds.x;
            float ty = iconBounds.y;
            float tw = iconBounds.width;
            float th = iconBounds.height;

            float sx = panel.x;
            float sy = panel.y;
            float sw = panel.width;
            float sh = panel.height;

            // These are the same interpolations as STATE_COLLAPSE2 with the panel and icon
            // arguments swapped. The state ends back in TIPS with elapsed already at about 0.2.
            sx = util.MathUtil.lerp(sx, tx, t, tx);
            sy = util.MathUtil.lerp(sy, ty, t, ty);
            sw = util.MathUtil.lerp(sw, tw, t, tw);
            sh = util.MathUtil.lerp(sh, th, t, th);

            GameContext.spriteBatch.setColor(shadowColor);
            GameAssets.whiteFillRoundedShadowPatch.draw(GameContext.spriteBatch,sx, sy, sw, sh);
        } else if (state == STATE_IDLE) {
            // Shadow ...................................................................................................

            GameContext.spriteBatch.setColor(shadowColor);

            // The folded icon reuses the panel's shadow, fill and bevel patches at the icon box
            // size. The shadow is 10 units wider and sits 15 units lower.
            GameAssets.whiteFillRoundedShadowPatch.draw(GameContext.spriteBatch,iconBounds.x + 5f, iconBounds.y - 15f, iconBounds.width + 10f, iconBounds.height);
            // background panel .........................................................................................
            GameContext.spriteBatch.setColor(panelColor);

            GameAssets.whiteFillRoundedPatch.draw(GameContext.spriteBatch,iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);

            GameContext.spriteBatch.setColor(1f,1f,1f,1f);
            GameAssets.whiteFillRoundedBevelPatch.draw(GameContext.spriteBatch,iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);

            // missionStarted turns false only while the timer is positive, so the RED arc below
            // appears only in the not-completed branch.
            boolean missionStarted = true;
            boolean missionFinalized = false;

            // remaining time ..............................................................................................

            String timeText = DrawUtils.formatTime(timer.get());

            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * smallScale, smallFontScale);

            float top = iconBounds.y + iconBounds.height;
            // The time text sits 52% of the way from the box top down to the top of the ring area,
            // then is raised by 0.45 digit heights. For an unscaled box with scaleFactor 1, the
            // top is 953, the ring top about 910.4, and y about 930.9.
            float th = top - (top - ((iconRadius + 12f) * GameContext.scaleFactor + iconY)) * 0.52f;

            th += digitHeight * 0.45f;
            GameAssets.boldFont.setColor(mutedColor);
            GameAssets.boldFont.draw(GameContext.spriteBatch, timeText, iconX, th,0f,Align.center,false);

            if (timer.isPositive()) {
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * smallScale, smallFontScale);
                GameAssets.boldFont.setColor(mutedColor);
                // This uses the same half-height lift as the panel counter, which centres the
                // count on the icon gauge.
                GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(currentCount.get()), iconX, iconY + digitHeight * 0.5f,0f,Align.center, false);
                missionStarted = false;
            } else if (currentCount.get() >= targetCount.get()) {
                // COMPLETED
                GameContext.spriteBatch.setColor(0f,1f,0f,1f);
                // The check and the cross are fixed 50-unit icons centred on the icon gauge, with
                // their height scaled by scaleFactor.
                GameContext.spriteBatch.draw(GameAssets.checkOnRegion, iconX - 25f, iconY - 25f * GameContext.scaleFactor, 50f, 50f * GameContext.scaleFactor);
                missionFinalized = true;
            } else {
                // NOT COMPLETED
                GameContext.spriteBatch.setColor(1f,0f,0f,1f);
                GameContext.spriteBatch.draw(GameAssets.checkOffRegion, iconX - 25f, iconY - 25f * GameContext.scaleFactor, 50f, 50f * GameContext.scaleFactor);
            }

            // Progressbars
            float borderSize = iconRadius;
            ring.setProgress(1f);
            ring.setColor(Color.DARK_GRAY);
            ring.draw(GameContext.spriteBatch,iconX - borderSize,iconY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 4f * GameContext.scaleFactor;
            ring.draw(GameContext.spriteBatch,iconX - borderSize,iconY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 4f * GameContext.scaleFactor;
            ring.draw(GameContext.spriteBatch,iconX - borderSize,iconY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 5f * GameContext.scaleFactor;
            ring.draw(GameContext.spriteBatch,iconX - borderSize,iconY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            // Progressbars
            borderSize = iconRadius + 2f;
            ring.setProgress(progress);
            if (missionStarted && !missionFinalized) {
                ring.setColor(Color.RED);
            } else {
                ring.setColor(successColor);
            }
            // This uses the same progress value as the panel gauge, so folding keeps the arc's
            // fill.
            ring.draw(GameContext.spriteBatch,iconX - borderSize,iconY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 3f * GameContext.scaleFactor;
            ring.draw(GameContext.spriteBatch,iconX - borderSize,iconY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 3f * GameContext.scaleFactor;
            ring.draw(GameContext.spriteBatch,iconX - borderSize,iconY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);

            borderSize += 4f * GameContext.scaleFactor;
            ring.draw(GameContext.spriteBatch,iconX - borderSize,iconY - borderSize * GameContext.scaleFactor,borderSize * 2f,2f * borderSize * GameContext.scaleFactor);
        }
    }

    /**
     * The live rectangle is returned, so a caller that changes it moves both the folded icon and
     * the fold animation's end point.
     */
    final Rectangle getIconBounds() {
        return iconBounds;
    }

    /**
     * Only the folded icon can reopen. elapsed restarts for the 0.2 s animation.
     */
    final void startTransition() {
        if (state == STATE_IDLE) {
            state = STATE_COLLAPSE;
            elapsed = 0.f;
        }
    }

    /**
     * Does nothing outside TIPS or during the wait, so it can be called every frame. It acts at
     * most once per TIPS stay.
     */
    final void checkMissionOutcome() {
        // The outcome is taken only after more than 0.5 s of TIPS. After a return from
        // STATE_COLLAPSE, elapsed is already about 0.2, so the wait is about 0.3 s.
        if (state == STATE_TIPS && elapsed > 0.5f) {
            // The tick plays before the branch is chosen, so it sounds for folding, success and
            // failure alike.
            GameAssets.playTick();
            // Both values are read before any branch runs and go into the report.
            int beforeTick = currentCount.get();
            int targetCountValue = targetCount.get();
            // This is the same three-way split as render and STATE_IDLE. A positive timer means
            // the mission is still running and the panel folds to the icon. Otherwise, reaching
            // targetCount is success and anything less is failure.
            if (timer.isPositive()) {
                // elapsed restarts so the 0.2 s fold is timed from this call.
                state = STATE_COLLAPSE2;
                elapsed = 0.f;

                // The counter changes only here and in setMission. updateTimer's isOne() test
                // reads it.
                counter.add(2);
            } else if (currentCount.get() >= targetCount.get()) {
                // elapsed is not reset here. render keeps adding to it, but the coin steps are
                // timed by scatter.alpha.
                state = STATE_SUCCESS;

                // ruleId indexes missionDoneFailCounts, so it must lie inside that array. Success
                // adds one and failure subtracts one. The total is summed after the change.
                GameState.missionDoneFailCounts[ruleId]++;
                int doneFailTotal = 0;
                for (int i = 0; i < GameState.missionDoneFailCounts.length; i++) doneFailTotal += GameState.missionDoneFailCounts[i];
                // Success and failure send the same fields, and only the event name differs. For
                // example, counts {2, -1, 0} after the change for rule 0 give done_fail 2 and
                // done_fail_total 1.
                GameContext.reportError("mission_done", new String[]{"rule", "cur", "dest", "done_fail" ,"done_fail_total"},
                        new Object[] { ruleId, beforeTick , targetCountValue, GameState.missionDoneFailCounts[ruleId], doneFailTotal });
            } else {
                // A failed mission goes straight to INACTIVE with no animation, and render draws
                // nothing in that state.
                state = STATE_INACTIVE;
                elapsed = 0.f;

                GameState.missionDoneFailCounts[ruleId]--;
                int doneFailTotal = 0;
                for (int i = 0; i < GameState.missionDoneFailCounts.length; i++) doneFailTotal += GameState.missionDoneFailCounts[i];
                GameContext.reportError("mission_fail", new String[]{"rule", "cur", "dest", "done_fail" ,"done_fail_total"},
                        new Object[] { ruleId, beforeTick, targetCountValue, GameState.missionDoneFailCounts[ruleId], doneFailTotal });
            }
        }
    }

    /**
     * True only in the two states that draw the full panel.
     */
    final boolean isActive() {
        return state == STATE_TIPS || state == STATE_SUCCESS;
    }

    /**
     * isIdle tests STATE_INACTIVE. isClosing is the STATE_IDLE check.
     */
    final boolean isIdle() {
        return state == STATE_INACTIVE;
    }

    final boolean isDone() {
        // True once the full panel is gone, whether it folded into the icon or finished.
        return state == STATE_IDLE || state == STATE_INACTIVE;
    }

    /**
     * This depends on the timer only, not on state.
     */
    final boolean isPending() {
        return !timer.isPositive();
    }

    final boolean isClosing() {
        return state == STATE_IDLE;
    }

    /**
     * startY uses the same formula as labelY, so the coins fly from the label, using barY as it
     * is when attach runs; setMission moves them with the label. rewardListener must be a
     * GameScreen.MissionListener, or the cast throws ClassCastException.
     */
    public final void attach(float coinCounterY,  MissionRewardListener rewardListener) {
        float startY = barY - barSize * 1.65f * GameContext.scaleFactor;
        listener = rewardListener;

        GameScreen.MissionListener missionListener = (GameScreen.MissionListener) listener;
        // The listener's reward is overwritten with this widget's current reward, which is zero
        // until setMission runs.
        missionListener.reward.copyFrom(reward);

        // Any earlier scatter is replaced, along with its coin positions and step.
        scatter = new CoinScatter(centerX, startY, coinCounterY, missionListener);
    }

    /**
     * Sets the mission data.
     * @param id mission rule id; values above 12 are rejected
     */
    public final void setMission(int id, SecureNumbers.SecureInt count, SecureNumbers.SecureInt completeCount, SecureNumbers.SecureFloat timeSeconds, SecureNumbers.SecureInt coinReward) {
        // builder is the shared DrawUtils.builder, which DrawUtils.format writes into.
        StringBuilder builder = DrawUtils.builder;

        // Only ids above 12 are rejected, and they leave the previous mission's state and data
        // untouched. A negative id is accepted, but render then never leaves STATE_FORWARD.
        if (id > 12) {
            System.out.println("WidgetMission: WRONG MISSION RULE ID: " + id);
            return;
        }

        // FORWARD makes render switch to TIPS on its next call, so a new mission reopens the full
        // panel even if the old one was folded or finished.
        state = STATE_FORWARD;
        ruleId = id;
        currentCount.copyFrom(count);
        targetCount.copyFrom(completeCount);
        timer.copyFrom( timeSeconds );
        backupTimer.copyFrom(timeSeconds);
        // counter goes back to 0, the value it had at construction.
        counter.set(0);
        reward.copyFrom(coinReward);

        // Restarting elapsed makes the 0.5 s outcome wait count from zero.
        elapsed = 0.f;

        // This keeps listener.reward equal to reward whether attach ran before or after this
        // call.
        if (listener != null) {
            GameScreen.MissionListener missionListener = (GameScreen.MissionListener) listener;
            missionListener.reward.copyFrom(reward);
        }

        // This is float division: a targetCount of zero gives Infinity or NaN rather than an
        // exception.
        progress = 1.f * currentCount.get() / targetCount.get();
        // The rule text is measured at body scale, the same scale render draws it with.
        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * bodyScale, bodyFontScale);
        String text;
        // Rule ids 10..12 reuse the texts of 0..2 with string 88 appended. For example, ruleId 11
        // uses string 90 plus 88, and ruleId 4 uses string 93. render repeats this mapping, and
        // the two must agree because the height measured here sets barY.
        int textId = ruleId;
        String suffix = "";
        if (textId >= 10) {
            textId -= 10;
            suffix = LocalizedStrings.getText(88);
        }
        textId += 89;
        DrawUtils.format(LocalizedStrings.getText(textId),targetCount.get());
        text = builder.append(suffix).toString();
        builder.setLength(0);
        DrawUtils.layout.setText(GameAssets.boldFont, text);
        textHeight = DrawUtils.layout.height;

        // barY follows the measured rule text height, so a taller rule text pushes the bar and
        // label lower.
        barY = bodyY - textHeight * 1.f - barSize * 1.55f * GameContext.scaleFactor;
        // The label gets its new reward text before it is moved to the new labelY.
        label.setText(DrawUtils.formatString(LocalizedStrings.getText(84),reward.get()));
        float labelY = barY - barSize * 1.65f * GameContext.scaleFactor;
        label.setY(labelY, true);

        // stretch the panel down to the label while keeping its top edge
        panel.y = panel.y + panel.height - (panel.height = lineHeight * 2.5f + ((panel.y + panel.height) - labelY));

        // Coins are reset only when attach has already created scatter. STATE_SUCCESS rendering
        // dereferences scatter, so attach must run before a mission can succeed.
        if (scatter != null) {
            // index 0 restarts the coin sequence at its first step on the next SUCCESS frame.
            scatter.index = 0;
            // Only originY follows the new label position, and originX is left as it was.
            scatter.originY = labelY;
            // Coins are placed only when the velocity array exists. The hitBoxes array must exist
            // too, since it is indexed here.
            if (scatter.velocities != null) {
                for (int i = 0; i < 9; i ++) {
                    if (scatter.hitBoxes[i] == null) {
                        scatter.hitBoxes[i] = new Rectangle();
                    }
                    // Each coin restarts as a 70-unit box centred on the scatter origin, with its
                    // width scaled by uiScale. Missing boxes and vectors are created once and
                    // reused afterwards.
                    scatter.hitBoxes[i].set(scatter.originX - 35f * GameContext.uiScale,scatter.originY - 35f,GameContext.uiScale * 70f,70f);
                    if (scatter.velocities[i] == null) {
                        scatter.velocities[i] = new Vector2();
                    }
                    scatter.velocities[i].setToRandomDirection();

                    // nextInt(5) gives 0..4, so the speed is 500 times 0.4, 0.7, 1.0, 1.3 or 1.6,
                    // that is 200 to 800 units/s in a random direction.
                    scatter.velocities[i].scl(0.4f + DrawUtils.random.nextInt(5) * 0.3f);
                    scatter.velocities[i].scl(500f);
                }
            }

        }
    }

    /**
     * The && chain calls addAndGet only when the counter test and the positive test pass, so a
     * halted or expired timer is never decremented.
     */
    final void updateTimer(float delta) {
        // Time runs only while counter.isOne() is false and the timer is positive. The step that
        // takes it below zero calls reset().
        if ( (!counter.isOne()) && timer.isPositive() && (timer.addAndGet(-delta) < 0f)) {
            timer.reset();
        }
    }

    /**
     * Counts one step for rules 0 and 10. It is ignored for other rules and after the timer has
     * stopped, so callers can call it on every matching event.
     */
    final void advanceRule0() {
        if (ruleId == 0 || ruleId == 10) {
            if (timer.isPositive()) {
                // The two calls net +1 per call. Reaching targetCount clamps the count and resets
                // the timer, as updateTimer does when time runs out.
                currentCount.add(-2);
                currentCount.add(3);
                if (currentCount.get() >= targetCount.get()) {
                    currentCount.copyFrom(targetCount);
                    timer.reset();
                }

                // progress reaches exactly 1 on the step that hits the target. For example, with a
                // target of 10 it goes from 9/10 to 10/10.
                progress = ((float)currentCount.get() / targetCount.get());
            }
        }
    }

    /**
     * Rule 3 has no 10-plus variant here, because setMission rejects 13.
     */
    final void advanceRule3() {
        if (ruleId == 3) {
            if (timer.isPositive()) {
                // This is the same +1 step and clamp as advanceRule0, for rule 3 only.
                currentCount.add(-2);
                currentCount.add(3);
                if (currentCount.get() >= targetCount.get()) {
                    currentCount.copyFrom(targetCount);
                    timer.reset();
                }

                progress = ((float)currentCount.get() / targetCount.get());
            }
        }
    }

    /**
     * Adds delta for rules 2 and 12 while the timer runs.
     */
    final void advanceRule2(int delta) {
        if (ruleId == 2 || ruleId == 12) {
            if (timer.isPositive()) {
                // The net change is delta. For example, delta 4 adds 4, while delta 0 only
                // refreshes progress.
                currentCount.add(-2);
                currentCount.add(2 + delta);

                if (currentCount.get() >= targetCount.get()) {
                    // An overshoot is clamped. For example, count 8, target 10 and delta 5 give
                    // 13, which is stored as 10 and ends the timer.
                    currentCount.copyFrom(targetCount);
                    timer.reset();
                }
                progress = ((float)currentCount.get() / targetCount.get());
            }
        }
    }

    /**
     * Counts one step for rules 1 and 11 while the timer runs.
     */
    final void advanceRule1() {
        if (ruleId == 1 || ruleId == 11) {
            if (timer.isPositive()) {
                // This is the same +1 step and clamp, for rules 1 and 11.
                currentCount.add(-2);
                currentCount.add(3);

                if (currentCount.get() >= targetCount.get()) {
                    currentCount.copyFrom(targetCount);
                    timer.reset();
                }
                progress = ((float)currentCount.get() / targetCount.get());
            }
        }
    }

    /**
     * Applies to every rule from 10 up and wipes a positive count while the timer runs. For
     * example, 4 of 10 becomes 0, with progress 0. A zero or negative count is left as it is.
     */
    final void advanceHighRule() {
        if (ruleId >= 10) {
            if (timer.isPositive()) {
                // set(-3) then add(3) leaves the count at zero. Progress is refreshed either way
                // while the timer is positive.
                if (currentCount.isPositive()) {
                    currentCount.set(-3);
                    currentCount.add(3);
                }

                progress = ((float)currentCount.get() / targetCount.get());
            }
        }
    }
}
