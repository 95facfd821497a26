package BeldeNo;

import java.util.Vector;

/**
    A feed source that pulls the data from
    another feed and caches it.  It also dynamically deletes
    duplicate items and merges items with existing stored items.
*/
public class CachedFeedSource implements FeedSource {

    /** disk caching */
    public static int CACHE_DISK = 0x1;

    /** no merging. cache all feed items */
    public static int MODE_CACHE_ONLY = 0x1;

    /** this mode merges the items that end up in the cache on disk with
        those that are produced by this feed source */
    public static int MODE_MERGE = 0x0;

    /** this mode only loads the items from the cache */
    public static int MODE_REFRESH = 0x2;

    /** this mode caches all items and loads the cache when no items are fetched */
    public static int MODE_MERGE_ALL = 0x3;

    /** no caching */
    public static int CACHE_NONE = 0x0;

    /** last modified date of the cache */
    public String lastModified = null;

    /** file name where the cache should be stored */
    public String cacheFileName = null;

    /** type of cache that should be used */
    public int cacheType = CACHE_NONE;

    /** should we match items in the cache with a link value */
    public boolean matchByLink = false;

    /**
    * list of items as they are written to the
    * stream
    */
    private Vector items = new Vector();

    /** merge mode. one of the merge mode values from this class. */
    public int mode = MODE_CACHE_ONLY;

    /** feed information */
    public FeedItem feedInfo = null;

    /** The items fetched before they are merged with the cache. */
    private Vector savedItems = new Vector();

    /** The storage object. */
    private FeedStore store = null;

    /** The item count. */
    public int itemCount = 0;

    /**
    * Create an instance with the underlying storage that stores the items.
    * @param r the feed resource
    * @param n the base URL of the feed
    * @throws QueryException
    */
    public CachedFeedSource( String r, String n ) throws QueryException {
        // The base URL is kept so loadCache can set it as the current URL before reading the cache
        // file.
        baseUrl = n;
        store = RsbUtils.createStore( r, n );
    }

    /**
    * Create an instance with the underlying storage that stores the items.
    * @param w a feed writer
    * @param r the feed resource
    * @param n the base URL of the feed
    * @throws QueryException
    */
    public CachedFeedSource( FeedWriter w, String r, String n ) throws QueryException {
        baseUrl = n;
        store = RsbUtils.createStore( w, r, n );
    }

    /**
    * Create an instance with the underlying storage that stores the items.
    * @param writer a feed writer
    * @param resource the feed resource
    * @param settings the settings
    * @throws QueryException
    */
    public CachedFeedSource( FeedWriter writer, String resource, Settings settings ) throws QueryException {
        // This constructor leaves baseUrl at its empty default, so loadCache sets an empty current
        // URL unless query params are appended.
        store = new DataStore( settings );
    }

    /** The base URL of the feed. */
    private String baseUrl = "";

    /** decide if an item is the same as a previously fetched item */
    private boolean isSameItem( FeedItem item1, FeedItem item2, boolean matchByLink ) {
        // Guids win over links: if both items carry a guid, the links are never compared, even
        // when they match and the guids differ.
        String g1, g2, l1, l2;
        g1 = item1.getAttribute( "rss:guid", false );
        g2 = item2.getAttribute( "rss:guid", false );
        l1 = item1.getAttribute( "rss:link", false );
        l2 = item2.getAttribute( "rss:link", false );
        if ( g1 != null && g2 != null ) {
            return g1.equals( g2 );
            }
        else if ( l1 != null && l2 != null && matchByLink ) {
            return l1.equals( l2 );
            }
        return false;
    }

    /**
    * Add a feed item
    * @param writer feed item writer
    * @param item the item to add
    * @throws QueryException
    */
    @Override
    public void addItem( FeedWriter writer, FeedItem item ) throws QueryException {
        // A copy is stored rather than the caller's item, so later changes to that item do not
        // alter the buffered list.
        FeedItem f = FeedItem.copy( item, false );
        items.addElement( f );
        }

    /** @return feed items */
    public Vector getItems() {
        return items;
        }

    /**
    * Reload and store rss from resource
    * @param writer feed item writer
    * @throws QueryException
    */
    public void refresh( FeedWriter writer ) throws QueryException {
        // An empty feed item becomes the feed info at index 0 of the item list.
        update( writer, new FeedItem() );
        }

    /**
    * Fetch and store rss from resource
    * @param writer feed item writer
    * @param item feed item
    * @throws QueryException
    */
    public void update( FeedWriter writer, FeedItem item ) throws QueryException {

        Vector datastore = null;
        // MODE_REFRESH skips the live read entirely and only loads the cache below.
        if ( (mode == MODE_MERGE) ||  (mode == MODE_CACHE_ONLY) || (mode == MODE_MERGE_ALL) ) {
            writer.pushFeed( new FeedItem() );
            writer.pushInfo( item );
            try {
                // The params push and pop are both guarded by the same flag, so the writer stacks
                // stay balanced.
                if ( !useQueryParams ) {
                    writer.pushParams( new FeedItem() );
                    }
                writer.pushSource( this );
                store.read( writer, false );
                // In MODE_MERGE_ALL an empty fetch falls back to the cache, and no feed item is
                // inserted because loadCache already puts its own info item at index 0.
                if ( mode == MODE_MERGE_ALL && items.size() <= 0 ) {
                    loadCache( writer );
                    }
                else {
                    // Put the feed item first.
                    items.insertElementAt( item, 0 );
                    }
                }
            finally {
                // The pops run in reverse push order even when the read throws, so the writer's
                // stacks are left as they were found.
                writer.popSource();
                writer.popInfo();
                writer.popFeed();
                if ( !useQueryParams ) writer.popParams();
                }
            }
        if ( mode == MODE_REFRESH ) {
            loadCache( writer );
            }

        // Merge cached data with resource items.
        if ( mode == MODE_MERGE ) {
            // The fetched items are set aside so loadCache, which appends to the items field,
            // fills a fresh list with only cached entries.
            savedItems = items;
            items = new Vector();

            // Load the cache.
            loadCache( writer );
            datastore = items;
            items = new Vector();

            // Keep feed item.
            items.insertElementAt( savedItems.elementAt( 0 ), 0 );

            // Prepare cache.
            FeedItem r = new FeedItem();
            // The cached info item at index 0 is dropped and replaced by this marker, so the
            // written cache keeps one info entry first.
            r.setAttribute( "rss:treatas", "" );
            if ( datastore.size() > 0 ) datastore.remove( 0 );
            datastore.insertElementAt( r, 0 );

            // Merge items.
            for ( int i=1; i<savedItems.size(); i++ ) {
                FeedItem f = (FeedItem)savedItems.elementAt( i );
                boolean replaced = false;
                for ( int j=i; j<datastore.size(); j++ ) {
                    FeedItem g = (FeedItem)datastore.elementAt( j );
                    if ( isSameItem( f, g, matchByLink ) ) {
                        replaced = true;
                        break;
                        }
                    }
                if ( !replaced ) {
                    for ( int j=Math.min( i-1, datastore.size()-1 ); j>=1 && j<datastore.size(); j-- ) {
                        FeedItem g = (FeedItem)datastore.elementAt( j );
                        if ( isSameItem( f, g, matchByLink ) ) {
                            replaced = true;
                            break;
                            }
                        }
                    }
                if ( !replaced ) {
                    // An item only reaches the output when it is not already cached; cached
                    // duplicates are dropped from this run's result.
                    items.add( f );
                    r = new FeedItem();
                    boolean added = false;
                    // The cache entry keeps only the keys isSameItem compares, so cached entries
                    // stay small; an item with neither key is output but never recorded.
                    if ( f.findAttribute("rss:guid") != null ) {
                        r.addAttribute( "rss:guid", f.findAttribute("rss:guid") );
                        added = true;
                        }
                    if ( f.findAttribute("rss:link") != null && matchByLink ) {
                        r.addAttribute( "rss:link", f.findAttribute("rss:link") );
                        added = true;
                        }
                    if ( added ) datastore.add( r );
                    }
                }
            }
        // Without a file name nothing is written; MODE_REFRESH never writes, since it only reads
        // the cache.
        if ( cacheFileName != null ) {
            if ( mode == MODE_CACHE_ONLY || mode == MODE_MERGE_ALL ) {
                writeCache( writer, items, cacheFileName );
                }
            else if ( mode == MODE_MERGE ) {
                writeCache( writer, datastore, cacheFileName );
                }
            }
        }

    /**
    * Write the cache to a file
    * @param writer feed item writer
    * @param items items to write
    * @param filename the cache file name
    * @throws QueryException
    */
    public static void writeCache( FeedWriter writer, Vector items, String filename ) throws QueryException {
        // Empty or null lists return before the file-name check, so a missing name only raises an
        // error when there is something to write.
        if ( items == null || items.size() == 0 ) return;
        if ( filename == null ) {
            throw new QueryException( "rsb:cache",
                "A file name should be specified to use feed caching." );
            }
        FeedItem info = (FeedItem)items.elementAt( 0 );
        String s = (new java.util.Date()).toGMTString();
        java.io.OutputStream os = null;
        FeedCacheWriter cw = null;
        try {
            // The cached date is stamped on the caller's info item itself, so it is visible after
            // the call.
            info.setAttribute( "rsb:cached_date", s );
            os = new java.io.FileOutputStream( filename );
            cw = new FeedCacheWriter();
            cw.feedInfo = info;
            cw.stream = os;
            // Item 0 is written as feed info, not as an entry, so the loop starts at 1.
            for ( int i=1; i<items.size(); i++ ) {
                cw.addItem( null, (FeedItem)items.elementAt( i ) );
                }
            }
        catch ( java.io.IOException e ) {
            throw new QueryException( "rsb:cache",
                "Failed to cache the feed due to the following error. "+
                StringUtil.getErrorMessage( e ) );
            }
        catch ( QueryException e ) {
            // A query error while writing is passed to the cache writer rather than thrown, so the
            // caller sees no exception.
            if ( cw != null ) {
                cw.addError( null, e );
                }
            }
        finally {
            // finish runs before the stream closes so buffered output can still reach the file.
            if ( cw != null ) {
                cw.finish( null );
                }
            if ( os != null ) {
                try {
                    os.close();
                    }
                catch ( Exception e ) {}
                }
            }
        }

    public boolean useQueryParams = false;

    private String appendQueryString( String uri, FeedItem item ) {
        String ret = uri;
        String query = "";
        query = RsbUtils.buildQueryString( item );
        // A query string is appended only when the params produce one, so a bare URI keeps no
        // trailing '?'.
        if ( !query.equals("") ) {
            ret = ret + "?" + query;
            }
        return ret;
        }

    /**
    * Get an item from the XML.
    * @param i the 0-based index of the requested item
    * @return the item requested, or null if nothing found at that index
    */
    public FeedItem getItem( int i ) {
        // Any out-of-range index, negative included, yields null instead of an exception.
        try {
            return (FeedItem)items.elementAt( i );
            }
        catch ( Exception e ) {
            return null;
            }
        }

    /** @return the number of items in the underlying buffer */
    public int getItemCount() {
        return items.size();
        }

    /**
    * Reload items from cache
    * @param w an rss feed element writer for the feed that is being
    * produced
    * @throws QueryException
    */
    private void loadCache( FeedWriter w ) throws QueryException {

        if ( useQueryParams ) {
            RsbUtils.setCurrentUrl( appendQueryString( baseUrl, w.getParams() ) );
            }
        else {
            RsbUtils.setCurrentUrl( baseUrl );
            }

        if ( cacheType == CACHE_DISK ) {
            if ( cacheFileName == null ) {
                throw new QueryException( "rsb:cache",
                    "A file name should be specified to use feed caching." );
                }
            java.io.File f = new java.io.File( cacheFileName );
            if ( f.exists() ) {
                lastModified = (new java.util.Date( f.lastModified() )).
                    toGMTString();
                try {
                    FeedItem oldFeed = w.getFeed();
                    FeedItem info = new FeedItem();
                    w.pushInfo( info );
                    w.pushFeed( oldFeed );
                    w.pushSource( this );
                    String uriStr = cacheFileName;
                    if ( uriStr.indexOf( "://" ) == -1 ) {
                        uriStr = f.toPath().toUri().toString();
                        }
                    new UrlFeedReader( uriStr ).read( w, false );
                    // The info filled in while reading goes to index 0, ahead of the entries the
                    // read appended, matching the feed-info-first layout.
                    items.add( 0, info );
                    }
                finally {
                    // Pops mirror the pushes in reverse so the writer is restored even when the
                    // read fails.
                    w.popFeed();
                    w.popInfo();
                    w.popSource();
                    }
                }
            }
        }

    }
