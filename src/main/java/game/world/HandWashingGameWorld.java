/*
 * Runs the hand-washing round: the constructor creates two hands, the images, a water stream, a
 * wash bar and a fixed pool of 40 germs per hand, adding each to the world once. resetHandWashing
 * places them and attaches part of each pool to the hands, based on the player's germ level.
 * update counts down the timer that isGameFinished checks. While golden, the timer stops, so only
 * clearing all germs finishes the round.
 */
package game.world;

import game.GameConfig;
import game.engine.loader.EntityLoader;
import game.entities.Hand;
import game.entities.HandGerm;
import game.entities.StaticImage;
import game.entities.WashBar;
import game.entities.WaterStream;

import org.newdawn.slick.GameContainer;

public class HandWashingGameWorld extends GameWorld {
	private static final int NUM_GERMS = 40;
	private static final int GAME_DURATION = 7000;

	private int gameTimeLeft;
	private Hand[] hands;
	private StaticImage faucet;
	private StaticImage sinkBackground;
	private StaticImage text_overlay;
	private WaterStream waterStream;
	private WashBar washBar;
	private HandGerm[] leftGerms;
	private HandGerm[] rightGerms;
	private boolean isGolden;

	public HandWashingGameWorld(EntityLoader loader, GameConfig config,
			GameContainer container) {
		super(loader, config, container);

		hands = new Hand[2];
		hands[0] = (Hand) loader.create("left_hand");
		objects.add(hands[0]);
		hands[1] = (Hand) loader.create("right_hand");
		objects.add(hands[1]);

		faucet = (StaticImage) loader.create("faucet");
		objects.add(faucet);

		sinkBackground = (StaticImage) loader.create("sink_background");
		objects.add(sinkBackground);

		text_overlay = (StaticImage) loader.create("wash_them_germs");
		objects.add(text_overlay);

		waterStream = (WaterStream) loader.create("water_stream");

		waterStream.registerHands(hands[0], hands[1]);
		waterStream.registerStaticImageToShake(sinkBackground);
		waterStream.registerStaticImageToShake(faucet);

		objects.add(waterStream);
		leftGerms = new HandGerm[NUM_GERMS];
		rightGerms = new HandGerm[NUM_GERMS];

		/*
		 * Pre-allocate the germ pool; resetHandWashing attaches a subset of it
		 * to the hands.
		 */
		for (int i = 0; i < NUM_GERMS; ++i) {
			leftGerms[i] = (HandGerm) loader.create("left_hand_germ");
			leftGerms[i].changeAnimation(random);
			objects.add(leftGerms[i]);

			rightGerms[i] = (HandGerm) loader.create("right_hand_germ");
			rightGerms[i].changeAnimation(random);
			objects.add(rightGerms[i]);
		}

		washBar = (WashBar) loader.create("wash_bar");
		objects.add(washBar);
	}

	public boolean isGameFinished() {
		return (!isGolden && gameTimeLeft < 0)
				|| waterStream.getNumberRemainingGerms() == 0;
	}

	public void resetHandWashing(float playerGermLevel) {
		gameTimeLeft = GAME_DURATION;
		hands[0].setPos(-500, -250);
		hands[1].setPos(0, -250);
		faucet.setPos(-120, -300);
		sinkBackground.setPos(-400, -300);
		text_overlay.setPos(-400, 150);
		waterStream.setPos(-192, -768);

		hands[0].clearGerms();
		hands[1].clearGerms();

		float ratioGermsOnLeft = random.nextFloat();
		// A random split of playerGermLevel × 40 germs, each side truncated: level 0.5 with ratio
		// 0.3 gives 6 left and 14 right, while ratio 0.25 gives 5 and 15. The counts fit the
		// 40-slot pools only while playerGermLevel is between 0 and 1.
		int germsOnLeft = (int) (ratioGermsOnLeft * (playerGermLevel * NUM_GERMS));
		int germsOnRight = (int) ((1 - ratioGermsOnLeft) * (playerGermLevel * NUM_GERMS));

		for (int i = 0; i < germsOnLeft; i++) {
			leftGerms[i].setPos(hands[0].generateGermPosition(random));
			hands[0].attachGerm(leftGerms[i]);
		}
		for (int i = 0; i < germsOnRight; i++) {
			rightGerms[i].setPos(hands[1].generateGermPosition(random));
			hands[1].attachGerm(rightGerms[i]);
		}
	}

	@Override
	public void update(int dt, GameContainer container) {
		// The bar gets the remaining fraction before this frame's dt is subtracted, so 3500 ms
		// left shows 0.5.
		washBar.updateRemainingTime(gameTimeLeft / (float) GAME_DURATION);
		super.update(dt, container);
		if (!isGolden) {
			gameTimeLeft -= dt;
		}
	}

	/**
	 * Uses the same 0 to 1 scale that resetHandWashing takes, so the result can be passed back in.
	 */
	public float getPlayerGermLevel() {
		return waterStream.getNumberRemainingGerms() / (float) NUM_GERMS;
	}

	public void setGolden(boolean isGolden) {
		this.isGolden = isGolden;
		washBar.setGolden(isGolden);
	}

}
