/*
 * State record for a live collection view, identified by the fixed type name LiveCollectionView.
 */
package app.utils.docsview;

import app.utils.state.BasicState;

class LiveCollectionViewType extends BasicState {
	final LiveCollectionView owner;

	LiveCollectionViewType(LiveCollectionView owner) {
		this.owner = owner;
	}
	
	@Override
	public String getType() {
		return "LiveCollectionView";
	}

}
