/*
 * Lists the sound effects; each file name is the constant's name, so squareHit resolves to
 * filesPath, a slash, squareHit and soundPostfix, e.g. sound/squareHit.mp3 with the defaults.
 */
package com.bravetor.cruscubi.files.sound;

public enum SoundType implements FileNameHandler {

	introToMenu,
    menuBulb,
	buttonClick,
	changeScreen,
	smallPurchase,
	bigPurchase,
	bonusReceived,
	bucketEnlarge,
	bucketDecrease,
	closedClick,
	closedOpen,
	tutorial,
	tutorialSmall,
	squareHit,
	squareDestroy1,
    squareDestroy2,
    squareDestroy3,
	combo,
	superCombo,
	starReceived,
	usePower,
	lost,
	skipLevel,
	win,
	firstStar,
	secondStar,
	thirdStar,
	firstStarShort,
	secondStarShort,
	thirdStarShort,
    openPieceMove,
    openPieceOnPlace;
	
	public String fileName() {
		return name();
	}

}
