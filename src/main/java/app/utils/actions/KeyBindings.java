/*
 * Keeps the keyboard shortcuts for every ShortcutAction2 as two layers: a static table of
 * platform-dependent defaults and a per-instance map of user overrides. Lookups such as
 * bindingsFor, getAccelerators and getAccelerator read the override when the action has an entry
 * and fall back to the default list otherwise. An override holding an empty list leaves the action
 * with no keys. Overrides travel as a map from action name to integer accelerators: loadBindings
 * reads that form and exportBindings writes it, and copy chains the two. add, remove and
 * clearBindings first copy the effective list into an override, so the defaults table itself is
 * never changed by an instance.
 */
package app.utils.actions;

import static org.eclipse.swt.SWT.ALT;
import static org.eclipse.swt.SWT.CTRL;
import static org.eclipse.swt.SWT.MOD1;
import static org.eclipse.swt.SWT.MOD2;
import static org.eclipse.swt.SWT.MOD3;
import static org.eclipse.swt.SWT.SHIFT;
import static app.utils.actions.ShortcutAction2.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;

/**
 * Mutable and not synchronized; each instance owns its own override map, while the defaults table
 * is shared by all instances.
 */
public class KeyBindings {

    /**
     * Default bindings, used whenever an action has no entry in the "bindings" map.
     * A list can be empty, in which case the action has no key binding.
     */
    
    private static final Map<ShortcutAction2, List<KeyCombination>> defaults = new HashMap<>(); 
    
    static {
        
        defaults.put( MAIN_MENU_QUERY_LOAD_QUERY                , List.of( KeyCombination.create(MOD1, 'O') ) );
        defaults.put( MAIN_MENU_QUERY_SAVE_QUERY                , List.of( KeyCombination.create(MOD1, 'S') ) );
        // An empty list gives the action no key by default; getAccelerator then returns 0 for it.
        // An action with no entry at all behaves the same way, because defaultBindings falls back
        // to an empty list.
        defaults.put( MAIN_MENU_QUERY_SAVE_QUERY_AS             , Collections.emptyList() );

        defaults.put( MAIN_MENU_TASK_LOAD_TASK                  , List.of( KeyCombination.create(MOD1 | ALT, 'O') ) );
        defaults.put( MAIN_MENU_TASK_SAVE_TASK                  , List.of( KeyCombination.create(MOD1 | ALT, 'S') ) );
        defaults.put( MAIN_MENU_TASK_SAVE_TASK_AS               , Collections.emptyList() );

        defaults.put( MAIN_MENU_FILE_CONNECT                    , List.of( KeyCombination.create(MOD1, 'N') ) );
        defaults.put( MAIN_MENU_FILE_OPEN_INTELLISHELL          , List.of( KeyCombination.create(MOD1, 'L') ) );
        defaults.put( MAIN_MENU_FILE_OPEN_SQL                   , List.of( KeyCombination.create(MOD1 | SHIFT, 'L') ) );
        defaults.put( MAIN_MENU_FILE_OPEN_TASKS                 , List.of( KeyCombination.create(MOD1 | SHIFT, 'T') ) );

        defaults.put( MAIN_MENU_FILE_OPEN_FILE                  , List.of( KeyCombination.create(MOD1 | SHIFT, 'O') ) );
        defaults.put( MAIN_MENU_FILE_SAVE_FILE                  , List.of( KeyCombination.create(MOD1 | SHIFT, 'S') ) );
        defaults.put( MAIN_MENU_FILE_SAVE_FILE_AS               , Collections.emptyList() );
        
        // Exit is Alt+X on Windows and MOD1+Q on every other platform; only one of the two puts
        // runs.
        if ( Platform2.isWindows() ) {
        	defaults.put( MAIN_MENU_FILE_EXIT                   , List.of( KeyCombination.create( SWT.ALT, 'X' ) ) );
        } else {
        	defaults.put( MAIN_MENU_FILE_EXIT                   , List.of( KeyCombination.create( MOD1, 'Q' ) ) );
        }

        defaults.put( MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT         , List.of( KeyCombination.create(MOD1, 'C') ) );
        defaults.put( MAIN_MENU_EDIT_COPY_VALUE                 , List.of( KeyCombination.create(SHIFT | ALT, 'C') ) );
        defaults.put( MAIN_MENU_EDIT_COPY_FIELD                 , List.of( KeyCombination.create(MOD1 | ALT, 'C') ) );
        defaults.put( MAIN_MENU_EDIT_COPY_PATH                  , List.of( KeyCombination.create(MOD1 | ALT | SHIFT, 'C') ) );
        defaults.put( MAIN_MENU_EDIT_COPY_DOCUMENT              , List.of( KeyCombination.create(MOD1 | SHIFT, 'C') ) );
        defaults.put( MAIN_MENU_EDIT_PASTE_DOCUMENTS            , List.of( KeyCombination.create(MOD1, 'V') ) );
     
        // Uses CTRL rather than MOD1, so the key stays Ctrl even where MOD1 maps to another
        // modifier.
        defaults.put( MAIN_MENU_EDIT_PREFERENCES                , List.of( KeyCombination.create(CTRL, 'P') ) );

        defaults.put( MAIN_MENU_DATABASE_COPY_DATABASES         , List.of( KeyCombination.create(MOD1, 'C') ) );
        defaults.put( MAIN_MENU_DATABASE_PASTE_DATABASES        , List.of( KeyCombination.create(MOD1, 'V') ) );
        defaults.put( MAIN_MENU_DATABASE_PASTE_COLLECTIONS      , List.of( KeyCombination.create(MOD1, 'V') ) );
        defaults.put( MAIN_MENU_DATABASE_DROP                   , List.of( KeyCombination.createUnmodified(SWT.DEL) ) );

        defaults.put( MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB  , List.of( KeyCombination.createUnmodified(SWT.F10) ) );
        defaults.put( MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR, List.of( KeyCombination.createUnmodified(SWT.F4) ) );
        defaults.put( MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE      , List.of( KeyCombination.create(MOD1, 'M') ) );
        defaults.put( MAIN_MENU_COLLECTION_INSERT_DOCUMENT      , List.of( KeyCombination.create(MOD1, 'D') ) );
        defaults.put( MAIN_MENU_COLLECTION_UPDATE_DIALOG        , List.of( KeyCombination.create(MOD1, 'U') ) );
        defaults.put( MAIN_MENU_COLLECTION_REMOVE_DIALOG        , List.of( KeyCombination.createUnmodified(SWT.F8) ) );
        defaults.put( MAIN_MENU_COLLECTION_TOGGLE_VQB           , List.of( KeyCombination.create(MOD1, 'B') ) );
        defaults.put( MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER     , List.of( KeyCombination.create(MOD1 | SHIFT, 'B') ) );
        defaults.put( MAIN_MENU_COLLECTION_COPY                 , List.of( KeyCombination.create(MOD1, 'C') ) );
        defaults.put( MAIN_MENU_COLLECTION_CLEAR                , List.of( KeyCombination.create(CTRL, 127) ) );
        defaults.put( MAIN_MENU_COLLECTION_DROP                 , List.of( KeyCombination.createUnmodified(SWT.DEL) ) );

        defaults.put( MAIN_MENU_INDEX_COPY                      , List.of( KeyCombination.create(MOD1, 'C') ) );
        defaults.put( MAIN_MENU_INDEX_DROP                      , List.of( KeyCombination.createUnmodified(SWT.DEL) ) );
        defaults.put( MAIN_MENU_INDEX_EDIT                      , List.of( KeyCombination.createUnmodified(SWT.CR) ) );

        defaults.put( MAIN_MENU_DOCUMENT_EDIT_VALUE             , List.of( KeyCombination.create(MOD1, 'E') ) );
        defaults.put( MAIN_MENU_DOCUMENT_REMOVE_FIELD           , List.of( KeyCombination.createUnmodified(SWT.DEL) ) );
        defaults.put( MAIN_MENU_DOCUMENT_RENAME_FIELD           , List.of( KeyCombination.create(SHIFT, SWT.F2) ) );
        defaults.put( MAIN_MENU_DOCUMENT_ADD_FIELD              , List.of( KeyCombination.create(MOD1, 'K') ) );
        defaults.put( MAIN_MENU_DOCUMENT_VIEW_DOCUMENT          , List.of( KeyCombination.createUnmodified(SWT.F3) ) );
        defaults.put( MAIN_MENU_DOCUMENT_EDIT_DOCUMENT          , List.of( KeyCombination.create(MOD1, 'J') ) );
        defaults.put( MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT        , List.of( KeyCombination.create(SHIFT, SWT.DEL) ) );
        defaults.put( MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS, List.of( KeyCombination.createUnmodified(SWT.DEL) ) );

        defaults.put( MAIN_MENU_GRIDFS_VIEW_FILE                , List.of( KeyCombination.createUnmodified(SWT.F3) ) );
        defaults.put( MAIN_MENU_GRIDFS_RENAME_FILE              , List.of( KeyCombination.createUnmodified(SWT.F2) ) );
        defaults.put( MAIN_MENU_GRIDFS_EDIT_META_DATA           , List.of( KeyCombination.create(MOD1, 'E') ) );
        defaults.put( MAIN_MENU_GRIDFS_SAVE_FILE                , List.of( KeyCombination.create(MOD1, 'S') ) );
        defaults.put( MAIN_MENU_GRIDFS_REMOVE_FILE              , List.of( KeyCombination.createUnmodified(SWT.DEL) ) );
        defaults.put( MAIN_MENU_GRIDFS_ADD_FILE                 , List.of( KeyCombination.create(MOD1, 'O') ) );
        defaults.put( MAIN_MENU_GRIDFS_COPY                     , List.of( KeyCombination.create(MOD1, 'C') ) );
        defaults.put( MAIN_MENU_GRIDFS_DROP                     , List.of( KeyCombination.createUnmodified(SWT.DEL) ) );

        defaults.put( MAIN_MENU_VIEW_REFRESH_VIEW               , List.of( KeyCombination.create(MOD1, 'R') ) );
        defaults.put( MAIN_MENU_VIEW_REFRESH_DOCUMENT           , List.of( KeyCombination.create(MOD1 | SHIFT, 'R') ) );
        // Two combinations so that both the main Enter key and the keypad Enter trigger the
        // action. Only the first one is returned by getAccelerator and getKeyCombination.
        defaults.put( MAIN_MENU_VIEW_STEP_INTO_COLUMN           , List.of( KeyCombination.createUnmodified(SWT.CR), KeyCombination.createUnmodified(SWT.KEYPAD_CR) ) );
        defaults.put( MAIN_MENU_VIEW_STEP_INTO_CELL             , List.of( KeyCombination.create(SHIFT, SWT.CR), KeyCombination.create(SHIFT, SWT.KEYPAD_CR) ) );
        defaults.put( MAIN_MENU_VIEW_STEP_OUT                   , List.of( KeyCombination.createUnmodified(SWT.BS) ) );
        defaults.put( MAIN_MENU_VIEW_ENABLE_TREE_VIEW           , List.of( KeyCombination.create(MOD1 | ALT, '1') ) );
        defaults.put( MAIN_MENU_VIEW_ENABLE_TABLE_VIEW          , List.of( KeyCombination.create(MOD1 | ALT, '2') ) );
        defaults.put( MAIN_MENU_VIEW_ENABLE_JSON_VIEW           , List.of( KeyCombination.create(MOD1 | ALT, '3') ) );

        // Three-way choice: Windows uses Ctrl-Tab style keys and MOD1+F4, Linux uses bracket keys,
        // and any other platform uses MOD1+Alt with the arrow keys. Closing a tab is MOD1+W on
        // both non-Windows branches.
        if ( Platform2.isWindows() ) {
        	defaults.put( MAIN_MENU_VIEW_NEXT_TAB               , List.of( KeyCombination.create(MOD1, SWT.TAB) ) );
        	defaults.put( MAIN_MENU_VIEW_PREVIOUS_TAB           , List.of( KeyCombination.create(MOD1 | SHIFT, SWT.TAB) ) );
        	defaults.put( MAIN_MENU_VIEW_CLOSE_TAB              , List.of( KeyCombination.create(MOD1, SWT.F4) ) );
        	defaults.put( MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT    , List.of( KeyCombination.create(MOD1 | SHIFT, SWT.F4) ) );
        } else if ( Platform2.isLinux() ) { 
        	defaults.put( MAIN_MENU_VIEW_NEXT_TAB               , List.of( KeyCombination.create(MOD1, ']') ) );
        	defaults.put( MAIN_MENU_VIEW_PREVIOUS_TAB           , List.of( KeyCombination.create(MOD1, '[') ) );
        	defaults.put( MAIN_MENU_VIEW_CLOSE_TAB              , List.of( KeyCombination.create(MOD1, 'W') ) );
        	defaults.put( MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT    , List.of( KeyCombination.create(MOD1 | SHIFT, 'W') ) );
        } else {
        	defaults.put( MAIN_MENU_VIEW_NEXT_TAB               , List.of( KeyCombination.create(MOD1 | ALT, SWT.ARROW_RIGHT) ) );
        	defaults.put( MAIN_MENU_VIEW_PREVIOUS_TAB           , List.of( KeyCombination.create(MOD1 | ALT, SWT.ARROW_LEFT) ) );
        	defaults.put( MAIN_MENU_VIEW_CLOSE_TAB              , List.of( KeyCombination.create(MOD1, 'W') ) );
        	defaults.put( MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT    , List.of( KeyCombination.create(MOD1 | SHIFT, 'W') ) );
        }

        defaults.put( MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, List.of( KeyCombination.create(MOD1 | ALT, 'B') ) );
        
        defaults.put( GENERAL_SELECT_ALL                        , List.of( KeyCombination.create(MOD1, 'A') ) );
        defaults.put( GENERAL_REMOVE_ITEM                       , List.of( KeyCombination.createUnmodified(SWT.DEL) ) );
        defaults.put( GENERAL_EDIT_ITEM                         , List.of( KeyCombination.createUnmodified(SWT.CR) ) );
        defaults.put( GENERAL_UNDO                              , List.of( KeyCombination.create(MOD1, 'Z') ) );
        // The first entry, MOD1+Shift+Z, is the effective accelerator. MOD1+Y is only an extra key
        // for the same action, listed by getAccelerators.
        defaults.put( GENERAL_REDO                              , List.of( KeyCombination.create(MOD1 | SHIFT, 'Z'), KeyCombination.create(MOD1, 'Y') ) );
        defaults.put( GENERAL_EXPAND                            , List.of( KeyCombination.createUnmodified(SWT.ARROW_RIGHT) ) );
        defaults.put( GENERAL_EXPAND_RECURSIVELY                , List.of( KeyCombination.create(SWT.ALT, SWT.ARROW_RIGHT) ) );
        defaults.put( GENERAL_EXPAND_ALL                        , List.of( KeyCombination.create(SWT.ALT | SWT.SHIFT, SWT.ARROW_RIGHT) ) );
        defaults.put( GENERAL_COLLAPSE                          , List.of( KeyCombination.createUnmodified(SWT.ARROW_LEFT) ) );
        defaults.put( GENERAL_COLLAPSE_RECURSIVELY              , List.of( KeyCombination.create(SWT.ALT, SWT.ARROW_LEFT) ) );
        defaults.put( GENERAL_COLLAPSE_ALL                      , List.of( KeyCombination.create(SWT.ALT | SWT.SHIFT, SWT.ARROW_LEFT) ) );

        // MOD3 with the digits 1 to 9 gives nine quick-connect actions, one per digit.
        defaults.put( QUICK_CONNECT_1                           , List.of( KeyCombination.create(MOD3, '1') ) );
        defaults.put( QUICK_CONNECT_2                           , List.of( KeyCombination.create(MOD3, '2') ) );
        defaults.put( QUICK_CONNECT_3                           , List.of( KeyCombination.create(MOD3, '3') ) );
        defaults.put( QUICK_CONNECT_4                           , List.of( KeyCombination.create(MOD3, '4') ) );
        defaults.put( QUICK_CONNECT_5                           , List.of( KeyCombination.create(MOD3, '5') ) );
        defaults.put( QUICK_CONNECT_6                           , List.of( KeyCombination.create(MOD3, '6') ) );
        defaults.put( QUICK_CONNECT_7                           , List.of( KeyCombination.create(MOD3, '7') ) );
        defaults.put( QUICK_CONNECT_8                           , List.of( KeyCombination.create(MOD3, '8') ) );
        defaults.put( QUICK_CONNECT_9                           , List.of( KeyCombination.create(MOD3, '9') ) );

        defaults.put( CONNECTION_TREE_REFRESH_ALL               , List.of( KeyCombination.create(MOD1, 'R') ) );
        defaults.put( CONNECTION_TREE_REFRESH_SELECTED_ITEM     , List.of( KeyCombination.create(MOD1 | SHIFT, 'R') ) );
        defaults.put( CONNECTION_TREE_COPY_NAME                 , List.of( KeyCombination.create(MOD1 | ALT, 'C') ) );
        defaults.put( CONNECTION_TREE_DISCONNECT                , List.of( KeyCombination.create(CTRL | SWT.ALT, 'D') ) );

        defaults.put( CODE_EDITORS_OPEN_AUTO_COMPLETION         , List.of( KeyCombination.create(CTRL, ' ') ) );
        defaults.put( CODE_EDITORS_SHOW_HELP                    , List.of( KeyCombination.createUnmodified(SWT.F1) ) );
        defaults.put( CODE_EDITORS_CUT                          , List.of( KeyCombination.create(MOD1, 'X') ) );
        defaults.put( CODE_EDITORS_COPY                         , List.of( KeyCombination.create(MOD1, 'C') ) );
        defaults.put( CODE_EDITORS_PASTE                        , List.of( KeyCombination.create(MOD1, 'V') ) );
        defaults.put( CODE_EDITORS_DUPLICATE_LINE               , List.of( KeyCombination.create(MOD1, 'D') ) );
        defaults.put( CODE_EDITORS_DELETE_LINE                  , List.of( KeyCombination.create(MOD3, SWT.BS) ) );
        defaults.put( CODE_EDITORS_FORMAT_SCRIPT                , List.of( KeyCombination.create(MOD1 | MOD3, 'L') ) );
        
        defaults.put( CODE_EDITORS_INDENT_CODE                  , List.of( KeyCombination.createUnmodified(SWT.TAB) ) );
        defaults.put( CODE_EDITORS_DEDENT_CODE                  , List.of( KeyCombination.create(SHIFT, SWT.TAB) ) );
        // Two alternatives for the same action. Their order decides which one getAccelerator
        // reports.
        defaults.put( CODE_EDITORS_COMMENT_CODE                 , List.of( KeyCombination.create(MOD1, '/'), KeyCombination.create(MOD1 | SHIFT, '7') ) );

        defaults.put( CODE_EDITORS_COLLAPSE_ALL                 , List.of( KeyCombination.create(MOD1, '-') ) );
        defaults.put( CODE_EDITORS_EXPAND_ALL                   , List.of( KeyCombination.create(MOD1, '+'), KeyCombination.create(MOD1, '=') ) );

        defaults.put( RESULT_VIEWS_FOLLOW_REFERENCE             , List.of( KeyCombination.create(SHIFT, SWT.F7) ) );
        defaults.put( RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS       , List.of( KeyCombination.create(CTRL, SWT.CR), KeyCombination.create(CTRL, SWT.KEYPAD_CR) ) );
        defaults.put( RESULT_VIEWS_TOGGLE_COLUMN                , List.of( KeyCombination.create(MOD1, 'T') ) );
        defaults.put( RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW        , List.of( KeyCombination.createUnmodified(SWT.HOME) ) );
        defaults.put( RESULT_VIEWS_NAVIGATE_TO_LAST_ROW         , List.of( KeyCombination.createUnmodified(SWT.END) ) );
        defaults.put( RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN     , List.of( KeyCombination.create(MOD1, SWT.HOME) ) );
        defaults.put( RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN      , List.of( KeyCombination.create(MOD1, SWT.END) ) );

        defaults.put( FIND_REPLACE_OPEN_FIND                    , List.of( KeyCombination.create(MOD1, 'F') ) );
        defaults.put( FIND_REPLACE_OPEN_REPLACE                 , List.of( KeyCombination.create(MOD1 | SHIFT, 'F') ) );
        // Find next and previous use MOD1+G and MOD1+Shift+G on macOS and F3 and Shift+F3
        // elsewhere.
        if ( Platform2.isMac() ) {
        	defaults.put( FIND_REPLACE_FIND_NEXT                , List.of( KeyCombination.create(MOD1, 'G') ) );
        	defaults.put( FIND_REPLACE_FIND_PREVIOUS            , List.of( KeyCombination.create(MOD1 | SHIFT, 'G') ) );
        } else {
            defaults.put( FIND_REPLACE_FIND_NEXT                , List.of( KeyCombination.createUnmodified(SWT.F3) ) );
            defaults.put( FIND_REPLACE_FIND_PREVIOUS            , List.of( KeyCombination.create(SHIFT, SWT.F3) ) );
        }

        defaults.put( HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK    , List.of( KeyCombination.create(MOD1, 'E') ) );
        defaults.put( HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES, List.of( KeyCombination.create(SHIFT, SWT.DEL) ) );

        defaults.put( INTELLISHELL_TOGGLE_QUERY_ASSIST          , List.of( KeyCombination.create(MOD3, 'Q') ) );
        defaults.put( INTELLISHELL_NEW_SCRIPT                   , List.of( KeyCombination.create(MOD1, 'T') ) );
        defaults.put( INTELLISHELL_CLOSE_SCRIPT                 , List.of( KeyCombination.create(MOD1, 'W') ) );
        defaults.put( INTELLISHELL_SWITCH_TERMINAL_SCRIPT       , List.of( KeyCombination.create(MOD1, 'E') ) );
        defaults.put( INTELLISHELL_SHOW_SHELL_OUTPUT_TAB        , List.of( KeyCombination.create(MOD1, 'E') ) );
        defaults.put( INTELLISHELL_RUN_SCRIPT                   , List.of( KeyCombination.createUnmodified(SWT.F5) ) );
        defaults.put( INTELLISHELL_RUN_STATEMENT_AT_CURSOR      , List.of( KeyCombination.createUnmodified(SWT.F6) ) );
        defaults.put( INTELLISHELL_RUN_SELECTION                , List.of( KeyCombination.createUnmodified(SWT.F9) ) );
        defaults.put( INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR, List.of( KeyCombination.create(MOD1, SWT.CR), KeyCombination.create(MOD1, SWT.KEYPAD_CR) ) );
        defaults.put( INTELLISHELL_RUN_SELECTION_OR_SCRIPT      , List.of( KeyCombination.create(SHIFT, SWT.CR), KeyCombination.create(SHIFT, SWT.KEYPAD_CR) ) );
        defaults.put( INTELLISHELL_CLEAR_RESULT_VIEW            , List.of( KeyCombination.create(MOD1, 'K') ) );

        // Three keys run the same action. F5 comes first, so F5 is the accelerator that
        // getAccelerator returns.
        defaults.put(SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR    , List.of( KeyCombination.createUnmodified(SWT.F5), KeyCombination.create(MOD1, SWT.CR), KeyCombination.create(MOD1, SWT.KEYPAD_CR) ) );
        defaults.put(SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, List.of( KeyCombination.createUnmodified(SWT.F8) ) );
        defaults.put( SQL_NEW_SCRIPT                            , List.of( KeyCombination.create(MOD1, 'T') ) );
        defaults.put( COLLECTION_RUN_QUERY                      , List.of( KeyCombination.createUnmodified(SWT.F5) ) );
        defaults.put( COLLECTION_COPY_WHOLE_QUERY               , List.of( KeyCombination.create(MOD1 | SHIFT, 'C') ) );
        defaults.put( COLLECTION_PASTE_WHOLE_QUERY              , List.of( KeyCombination.create(MOD1 | SHIFT, 'V') ) );
        defaults.put( AGGREGATION_RUN_PIPELINE                  , List.of( KeyCombination.createUnmodified(SWT.F5) ) );
        defaults.put( AGGREGATION_SHOW_INPUT_TO_STAGE           , List.of( KeyCombination.createUnmodified(SWT.F6) ) );
        defaults.put( AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR , List.of( KeyCombination.create(MOD1 | SHIFT, SWT.CR), KeyCombination.create(MOD1 | SHIFT, SWT.KEYPAD_CR) ) );
        defaults.put( AGGREGATION_SHOW_OUTPUT_FROM_STAGE        , List.of( KeyCombination.createUnmodified(SWT.F7) ) );
        defaults.put( AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR, List.of( KeyCombination.create(MOD1, SWT.CR), KeyCombination.create(MOD1, SWT.KEYPAD_CR) ) );
        defaults.put( AGGREGATION_ADD_NEW_STAGE                 , List.of( KeyCombination.create(MOD1 | SHIFT, 'N') ) );
        defaults.put( AGGREGATION_MOVE_STAGE_UP                 , List.of( KeyCombination.create(SHIFT, SWT.F8) ) );
        defaults.put( AGGREGATION_MOVE_STAGE_DOWN               , List.of( KeyCombination.createUnmodified(SWT.F8) ) );

        defaults.put( COMPARE_AND_SYNC_COPY_TO_SOURCE           , List.of( KeyCombination.create(MOD1, 'U') ) );
        defaults.put( COMPARE_AND_SYNC_COPY_TO_TARGET           , List.of( KeyCombination.create(MOD1, 'I') ) );

        defaults.put( TASKS_RUN_TASK                            , List.of( KeyCombination.createUnmodified(SWT.F5) ) );
        defaults.put( TASKS_CREATE_TASK                         , List.of( KeyCombination.create(MOD1 | SHIFT, 'N') ) );
        defaults.put( TASKS_CREATE_FOLDER                       , List.of( KeyCombination.create(MOD1 | SHIFT, 'F') ) );
        defaults.put( TASKS_EDIT_TASK                           , List.of( KeyCombination.create(MOD1, 'E') ) );
        defaults.put( TASKS_RENAME_TASK                         , List.of( KeyCombination.createUnmodified(SWT.F2) ) );
        defaults.put( TASKS_CLONE_TASK                          , List.of( KeyCombination.create(MOD1, 'C') ) );
        defaults.put( TASKS_SCHEDULE_TASK                       , List.of( KeyCombination.create(MOD1, 'S') ) );
        defaults.put( TASKS_UNSCHEDULE_TASK                     , List.of( KeyCombination.create(MOD1, 'U') ) );
        
        defaults.put( EXPORT_ADD_CUSTOM_FIELD                   , List.of( KeyCombination.create(MOD1 | MOD2, 'F')) );
        defaults.put( EXPORT_MOVE_UP                            , List.of( KeyCombination.create(MOD1, SWT.ARROW_UP)) );
        defaults.put( EXPORT_MOVE_DOWN                          , List.of( KeyCombination.create(MOD1, SWT.ARROW_DOWN)) );
        defaults.put( EXPORT_TICK_FIELDS                        , List.of( KeyCombination.create(MOD1, 'T')) );
        defaults.put( EXPORT_UNTICK_FIELDS                      , List.of( KeyCombination.create(MOD1, 'U')) );
        defaults.put( EXPORT_CLONE_UNIT                         , List.of( KeyCombination.create(MOD1, 'C')) );

        defaults.put( DATA_MASKING_EDIT_MASK                    , List.of( KeyCombination.createUnmodified(SWT.CR), KeyCombination.createUnmodified(SWT.KEYPAD_CR) ) );
        defaults.put( DATA_MASKING_ADD_CHILD                    , List.of( KeyCombination.create(ALT, 'K') ) );
        defaults.put( DATA_MASKING_ADD_SIBLING                  , List.of( KeyCombination.create(ALT, 'J') ) );
        defaults.put( DATA_MASKING_MOVE_UP                      , List.of( KeyCombination.create(MOD1, SWT.ARROW_UP) ) );
        defaults.put( DATA_MASKING_MOVE_DOWN                    , List.of( KeyCombination.create(MOD1, SWT.ARROW_DOWN) ) );

        defaults.put( MIGRATION_TO_SQL_NEW_MAPPING              , List.of( KeyCombination.create(MOD1, 'T') ) );
        defaults.put( MIGRATION_TO_SQL_ADD_CHILD                , List.of( KeyCombination.create(ALT, 'K') ) );
        defaults.put( MIGRATION_TO_SQL_ADD_SIBLING              , List.of( KeyCombination.create(ALT, 'J') ) );
        defaults.put( MIGRATION_TO_SQL_EDIT_MAPPING             , List.of( KeyCombination.createUnmodified(SWT.CR), KeyCombination.createUnmodified(SWT.KEYPAD_CR) ) );
        defaults.put( MIGRATION_TO_SQL_TOGGLE_MAPPING           , List.of( KeyCombination.create(MOD1, 'I') ) );
        defaults.put( MIGRATION_TO_SQL_MOVE_UP                  , List.of( KeyCombination.create(MOD1, SWT.ARROW_UP) ) );
        defaults.put( MIGRATION_TO_SQL_MOVE_DOWN                , List.of( KeyCombination.create(MOD1, SWT.ARROW_DOWN) ) );
        
        defaults.put( STORED_FUNCTIONS_SAVE                     , List.of( KeyCombination.create(MOD1, 'S') ) );
        defaults.put( STORED_FUNCTIONS_RELOAD                   , List.of( KeyCombination.create(MOD1 | SHIFT, 'R') ) );
        
        defaults.put( SESSION_RESTORE_CANCEL                    , List.of( KeyCombination.createUnmodified(SWT.ESC) ));

        defaults.put( BOOKMARK_NEW_QUERY                        , List.of( KeyCombination.create(MOD1 | SHIFT, 'N') ));
        defaults.put( BOOKMARK_DELETE                           , List.of( KeyCombination.createUnmodified(SWT.DEL) ));
        defaults.put( BOOKMARK_EDIT_QUERY                       , List.of( KeyCombination.create(MOD1, 'E') ));
        defaults.put( BOOKMARK_RENAME                           , List.of( KeyCombination.createUnmodified(SWT.F2) ));
        defaults.put( BOOKMARK_DUPLICATE                        , List.of( KeyCombination.create(MOD1, 'C') ));
        defaults.put( BOOKMARK_NEW_FOLDER                       , List.of( KeyCombination.create(MOD1 | SHIFT, 'F') ));
        defaults.put( BOOKMARK_OPEN_QUERY                       , List.of( KeyCombination.createUnmodified(SWT.CR) ));

        defaults.put( INDEX_EDIT                                , List.of( KeyCombination.createUnmodified(SWT.CR) ));
        defaults.put( INDEX_DROP                                , List.of( KeyCombination.createUnmodified(SWT.DEL) ));
        defaults.put( INDEX_VIEW_DETAILS                        , List.of( KeyCombination.createUnmodified(SWT.F3) ));
        defaults.put( INDEX_COPY                                , List.of( KeyCombination.create(MOD1, 'C') ));
        defaults.put( INDEX_PASTE                               , List.of( KeyCombination.create(MOD1, 'V') ));
        defaults.put( INDEX_REFRESH                             , List.of( KeyCombination.create(MOD1, 'R') ));

    }

    /**
     * Per-instance overrides keyed by action. A missing key means "use the defaults" and an empty
     * list means "explicitly unbound"; both lookups and equals depend on this difference. Values
     * may be unmodifiable lists, because toKeyStrokes, Collections.emptyList and add or remove can
     * all supply them, so they are replaced rather than edited in place.
     */
    private Map<ShortcutAction2, List<KeyCombination>> bindings;

    /**
     * A new instance has no overrides, so every action resolves to its default until bindings are
     * loaded or changed.
     */
    public KeyBindings() {
        this.bindings = new HashMap<>();
    }

    /**
     * Replaces every override with the contents of the map, keyed by enum constant name, with each
     * list holding integer accelerators. Because clearAll runs first, actions missing from the map
     * go back to their defaults. An action mapped to an empty list stays explicitly unbound. Only
     * IllegalArgumentException from valueOf is caught here, so a name that matches no constant is
     * skipped while the other entries still load.
     */
    public void loadBindings(Map<String, List<Integer>> map) {

        clearAll();
        
        map.forEach((k, v) -> {
            try {
                // Unknown action names are logged and skipped
                bindings.put( ShortcutAction2.valueOf(k), toKeyStrokes(v) );
            } catch (IllegalArgumentException e) {
                // The whole exception is logged with the bad name, and loading goes on with the
                // next entry.
                Logger.warn(e, "Could not parse map key: " + k);
            }
        });
        
        // There's no connection level refresh anymore; bindings saved for it are redirected to refresh all in the tree.
        
        List<Integer> refreshAll = map.get("CONNECTION_TREE_REFRESH_CONNECTION");
        // This runs after the loop, so a stored list under the old name replaces any
        // CONNECTION_TREE_REFRESH_ALL entry that the loop already put. For example, a map with
        // both names ends with the old name's keys on CONNECTION_TREE_REFRESH_ALL.
        if ( refreshAll != null ) {
            bindings.put( CONNECTION_TREE_REFRESH_ALL, toKeyStrokes( refreshAll ) );
        }
       
    }

    /**
     * Converts each integer through KeyCombination.fromAccelerator and keeps the list order, which
     * matters because the first element becomes the effective accelerator. Stream.toList returns
     * an unmodifiable list, so later edits go through the copy-and-replace in add and remove.
     */
    private List<KeyCombination> toKeyStrokes(List<Integer> accelerators) {
        return accelerators
            .stream()
            .map(KeyCombination::fromAccelerator)
            .toList();
    }
    
    /**
     * Exports only the overrides, not the defaults, so loading the result into a fresh instance
     * gives the same effective bindings. Keys are the enum constant names that loadBindings parses
     * back with valueOf. An explicitly unbound action is exported as an empty list, which keeps
     * the difference from "use the defaults" across a save and reload.
     */
    public Map<String, List<Integer>> exportBindings() {
        return bindings.entrySet()
                .stream()
                .collect(
                    Collectors.toMap(
                        entry -> entry.getKey().name(), 
                        entry -> entry.getValue()
                            .stream()
                            .map(KeyCombination::getAccelerator)
                            .collect(Collectors.toList())
                    )
                );
    }

    /**
     * Builds an independent instance by round-tripping through exportBindings and loadBindings.
     * The copy gets its own map and newly created KeyCombination objects, so changing either
     * instance afterwards does not affect the other.
     */
    public KeyBindings copy() {
        KeyBindings copy = new KeyBindings();
        copy.loadBindings( this.exportBindings() );
        return copy;
    }
    
    /**
     * Returns the shared list from the static table. Callers that need to change it must copy it
     * first, as add and remove do.
     */
    private List<KeyCombination> defaultBindings(ShortcutAction2 action) {
        return defaults.getOrDefault(action, Collections.emptyList());
    }
    
    /**
     * The fallback is evaluated on every call, even when an override exists; it is only a map
     * lookup. If the action has an override, that list is returned as it is, even when it is
     * empty. Without one, the default list is returned. The result can be an unmodifiable list, so
     * callers should not edit it.
     */
    public List<KeyCombination> bindingsFor(ShortcutAction2 action) {
        return bindings.getOrDefault(action, defaultBindings(action));
    }
    
    /**
     * Creates a new key combination out of the effective accelerator.
     */
    
    public KeyCombination getKeyCombination(ShortcutAction2 action) { 
        // When the action has no keys, getAccelerator yields 0 and the result is whatever
        // fromAccelerator builds from 0.
        return KeyCombination.fromAccelerator( getAccelerator(action) );
    }
    
    /**
     * Returns a new list of integer accelerators in binding order. For GENERAL_REDO with no
     * override this gives two values, the accelerators of MOD1+Shift+Z and then MOD1+Y.
     */
    public List<Integer> getAccelerators(ShortcutAction2 action) {
        return bindingsFor(action)
            .stream()
            .map(KeyCombination::getAccelerator)
            .collect(Collectors.toList());
    }
    
    /**
     * Returns the effective accelerator, the first one in the list of bound keys.
     * Result can be zero, if no bindings are available. 
     */
    
    public int getAccelerator(ShortcutAction2 action) {
        // Builds the full accelerator list and takes its first element, falling back to 0 when the
        // list is empty.
        return getAccelerators(action).stream().findFirst().orElse(0);
    }
    
    /**
     * Stores the given list as the override without copying it, so the caller hands the list over
     * and must not change it afterwards.
     */
    private void setBindings(ShortcutAction2 action, List<KeyCombination> combinations) {
         bindings.put(action, combinations);
    }

    /**
     * Starts from the effective list, defaults included, so the first add to an action with no
     * override makes its defaults explicit and then appends the new key. Example: adding MOD1 'X'
     * to GENERAL_UNDO stores [MOD1 'Z', MOD1 'X']. contains relies on KeyCombination.equals. If
     * the combination is already bound, nothing is stored, so an action that was using its
     * defaults keeps using them.
     */
    public void add(ShortcutAction2 action, KeyCombination combination) {

        List<KeyCombination> updated = new ArrayList<>( bindingsFor(action) );
        
        if ( !updated.contains(combination) ) {
            updated.add(combination);
            setBindings(action, updated);
        }
    }
    
    /**
     * Also starts from the effective list. Removing one default key stores the remaining defaults
     * as an override. Removing the last key stores an empty list, which leaves the action unbound
     * instead of sending it back to its defaults. List.remove(Object) drops only the first equal
     * element. If the combination is not bound, no override is written.
     */
    public void remove(ShortcutAction2 action, KeyCombination combination) {

        List<KeyCombination> updated = new ArrayList<>( bindingsFor(action) );
        
        if ( updated.contains(combination) ) {
            updated.remove(combination);
            setBindings(action, updated);
        }
        
    }

    /**
     * Explicitly removes all bindings of this action, leaving it unbound. Removing the
     * entry from the "bindings" map instead makes the action use its default bindings.
     */
    
    public void clearBindings(ShortcutAction2 action) {
        // Collections.emptyList is immutable and shared; this is fine because every later change
        // replaces the list instead of editing it.
        setBindings(action, Collections.emptyList());
    }
    
    /**
     * Drops the override so the action goes back to its default keys. This differs from
     * clearBindings, which leaves the action with no keys.
     */
    public void removeBindings(ShortcutAction2 action) {
        bindings.remove(action);
    }
    
    /**
     * Drops every override, so all actions fall back to their defaults; loadBindings calls this
     * before reading a map.
     */
    public void clearAll() {
        bindings.clear();
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) {
            return true;
        }
        // Uses a class match rather than instanceof, so a subclass instance never equals a
        // KeyBindings.
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }
        KeyBindings other = (KeyBindings) o;
        // Only the override maps are compared, not the effective bindings. An instance with an
        // explicit override identical to the defaults is not equal to one with no override,
        // although both resolve to the same keys. List equality depends on order, so [A, B] and
        // [B, A] differ.
        return bindings.equals( other.bindings );
    }

    @Override
    public int hashCode() {
        // Hashes the same override map that equals compares, which keeps the two methods
        // consistent.
        return Objects.hash( bindings );
    }
}
