package talvotor.android.thehappybirthdaysong.presentation.list

/**
 * The video lists show the same rows as the history: title, thumbnail and like state, with
 * favourites that updateFavourites refreshes.
 */
typealias VideoListAdapter = HistoryAdapter

/**
 * The home screen's sample of recent videos, in the same rows.
 */
typealias HomeVideoListAdapter = HistoryAdapter
