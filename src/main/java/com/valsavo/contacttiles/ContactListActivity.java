/*
 * Lists the device's contacts in a multi-select ListView and passes the selected ones to other
 * screens and services that customize, remove or export tiles. Startup waits for contact
 * permissions: until launchApp runs, a permission fragment covers the screen; launchApp then
 * queries contacts, wires the search box and builds the adapter. The selection lives in
 * checkedItems as row positions in the adapter's current list. Changes to it mostly go through
 * manageCheckedItems, which also refreshes the toolbar, the menu and the row checkmarks. Local
 * broadcasts bring results back: "CONTACTS_UPDATED" refreshes the changed rows, and "TILES_SAVED"
 * reports how many avatars were exported.
 */
package com.valsavo.contacttiles;

import android.Manifest;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valsavo.contacttiles.Studio.StudioActivity;
import com.valsavo.contacttiles.TileFactory.ServiceObserveContacts;
import com.valsavo.contacttiles.TileFactory.ServiceRemoveTiles;
import com.valsavo.contacttiles.TileFactory.ServiceSaveTiles;
import com.valsavo.contacttiles.TileFactory.TileExportInfo;
import com.mikepenz.ct_avatars_typeface_library.ct_avatars;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends AppCompatActivity {


    ListView contactsListView;
    Toolbar toolbar;
    /**
     * A reused buffer, filled from checkedItems just before contacts are sent to the customize
     * screen or the removal service. contactsProcessedReceiver later reads it to know which
     * contacts to refresh.
     */
    ArrayList<ContactInfo> selectedContacts = new ArrayList<>(); // Selected contacts
    ContactsListAdapter adapter;
    MenuItem menuSelectAll;
    Menu optionsMenu;
    SearchView searchView;
    public static TinyDB tinyDB; // Обращение к хранилищу
    /**
     * Launch counter for the rate prompt, kept in step with the "rateDialog" value in tinyDB.
     */
    int rateCounter;

    /**
     * The full, unfiltered result of the last contacts query. The search filter always reads from
     * this list, never from the adapter.
     */
    ArrayList<ContactInfo> allContacts;
    private GetContactPhoto getContactPhoto;
    ArrayList<ContactInfo> searchResults = new ArrayList<>();
    /**
     * Holds row positions in the adapter's current list, not contacts. Any change to that list,
     * such as a search or closing the search box, must clear it first, or the positions would
     * point at other contacts.
     */
    ArrayList<Integer> checkedItems = new ArrayList<>(); // Number of checked item in ListView


    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        tinyDB = TinyDB.getInstance(ContactListActivity.this); // создаем хранилище
        getContactPhoto = GetContactPhoto.getInstance(ContactListActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // Регистрируем шрифты для иконок
        Iconics.registerFont(new GoogleMaterial());
        Iconics.registerFont(new ct_avatars());

        setContentView(R.layout.activity_contacts_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        contactsListView = (ListView) findViewById(R.id.listView_contacts);
        // The rows' checked look comes from checkedItems in getView, not from the ListView's own
        // choice state.
        contactsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); // Allow to check multiple items
        contactsListView.setDivider(null); // убираем разделитель строк списка
        View emptyView = findViewById(R.id.emptyView); // Заглушка для пустого списка
        contactsListView.setEmptyView(emptyView);

        // View click listener
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap with nothing selected opens the editor for that one contact.
                // showCustomizeActivity then clears checkedItems, so the list returns to having no
                // selection.
                if (checkedItems.isEmpty()) {
                    // Если выбрано ноль элементов - это одиночное нажатие,
                    // сразу добавляем элемент в очередь на обработку и запускаем активити редактирования
                    checkedItems.add(position);
                    showCustomizeActivity();
                } else {
                    // Если список выбранных больше 0 элементов - добавляем/убираем номер кликнутого элемента
                    manageCheckedItems(position);
                }
            }
        });

        // Long View click listener
        contactsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Both branches return true, which consumes the long press so no click follows it.
                // A long press starts selection mode only when nothing is selected yet, and does
                // nothing otherwise.
                if (checkedItems.isEmpty()) {
                    // По долгому нажатию добавляем элемент в список выбранных
                    manageCheckedItems(position);
                    return true;
                } else {
                    return true;
                }
            }
        });

        // Массив разрешений
        String[] permReqArray = {Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS};

        // Both contact permissions must already be granted. Otherwise PermissionFragment is added
        // over the list, and launchApp runs later from onRequestPermissionsResult.
        if (checkPermission(permReqArray)) { // Если разрешения уже даны
            launchApp(); // запускаем обработку контактов
        } else {
            // Запрашиваем разрешения
            PermissionFragment permFrag = PermissionFragment.getInstance(Config.PERMISSION_CONTACTS);
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, permFrag, "perm")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items
        getMenuInflater().inflate(R.menu.menu_contacts_list, menu);
        optionsMenu = menu;
        // These are kept because manageCheckedItems uses both optionsMenu and menuSelectAll. It
        // therefore needs this menu to exist before it runs.
        menuSelectAll = optionsMenu.findItem(R.id.action_select_all);

        optionsMenu.findItem(R.id.action_plus).setVisible("".equals("free"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_edit_selection:
                // Если не покупал полную версию И выбрано больше 5 элементов - показываем диалог "Купить полную"
                if (!LicenceChecker.getInstance(ContactListActivity.this).isKeyInstalled() && checkedItems.size() > 5) {
                    GetPlusDialog gpdEdit = new GetPlusDialog(ContactListActivity.this, getString(R.string.dialog_plus_req_msg_edit));
                } else { // иначе выбираем и редактируем
                    showCustomizeActivity();
                }
                return true;
            case R.id.action_remove_tiles:
                removeTiles();
                return true;
            case R.id.action_select_all:
                // The flip is overridden straight away: manageCheckedItems sets this item's
                // visibility from checkedItems.size() < adapter count, so once every row is
                // selected the item is hidden.
                item.setVisible(!item.isVisible()); // переключаем видимость меню
                // Select all the views in the ListView
                manageCheckedItems(-2);
                return true;
            case R.id.action_save_tiles:
                // Проверяем, если кей не установлен
                if (!LicenceChecker.getInstance(ContactListActivity.this).isKeyInstalled()) {
                    GetPlusDialog gpdSave = new GetPlusDialog(ContactListActivity.this, getString(R.string.dialog_plus_req_msg_save));
                } else {
                    String[] permReqArrayFS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Request code 12 makes onRequestPermissionsResult call saveTiles once the
                    // storage permission is granted.
                    if (checkPermission(permReqArrayFS)) saveTiles(); // сохраняем в файл
                    else showPermissionDialog(permReqArrayFS, 12); // запрашиваем разрешения на запись в файл
                }
                return true;
            case R.id.action_studio:
                Intent iStudio = new Intent(this, StudioActivity.class); // 1 - родитель, 2 - целевой класс
                startActivity(iStudio); // запускаем активити
                // Clears the selection with -1 when leaving for another screen, so nothing is
                // still selected on return.
                manageCheckedItems(-1);
                return true;
            case R.id.action_about:
                Intent iAbout = new Intent(this, AboutActivity.class); // 1 - родитель, 2 - целевой класс
                startActivity(iAbout); // запускаем активити
                manageCheckedItems(-1);
                return true;
            case R.id.action_settings:
                // Показываем настройки
                Intent iSett = new Intent(this, SettingsActivity.class); // 1 - родитель, 2 - целевой класс
                startActivity(iSett); // запускаем активити
                manageCheckedItems(-1);
                return true;
            case R.id.action_plus:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
                return true; // переходим в PlayMarket для перехода на Плюс-версию
            // The toolbar's navigation icon is set only while a selection exists, so this path
            // goes through onBackPressed and clears the selection.
            case android.R.id.home: // нажатие "Домой"
                onBackPressed();
                return true;
        }
        return true;
    }

    // Обработка нажатия аппаратной кнопки назад
    @Override
    public void onBackPressed() {
        // Back first clears any selection. Only when nothing is selected does it fall through to
        // the default behaviour of finishing the activity.
        if (!checkedItems.isEmpty()) manageCheckedItems(-1); // Выбираем 0 элементов
        else super.onBackPressed(); // закрываем приложение
    }

    // После запроса разрешений - продолжаем загрузку
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Это запрос после первоначальной загрузки - Если даны все разрешения
            case 0: if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) launchApp();
                break;
            // Это запрос после нажатия на кнопку
            case 12: if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) saveTiles();
                break;
        }
    }

    // true, если все разрешения из массива уже даны
    private boolean checkPermission(String[] permissionsArray) {
        int permission;
        // Collects the denied permissions. The result is true only when none were collected, so an
        // empty input array also returns true.
        List<String> permsToReq = new ArrayList<>();

        for (String aPermissionsArray : permissionsArray) {
            permission = ContextCompat.checkSelfPermission(this, aPermissionsArray);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                permsToReq.add(aPermissionsArray);
            }
        }
        return permsToReq.size() <= 0; // Проверяем
    }

    // Запуск приложения
    private void launchApp() {
        // Убираем возможность нажимать что-то под полупрозрачным фоном
        FrameLayout fl = (FrameLayout) findViewById(R.id.fragment_container);
        fl.setClickable(false);
        fl.setFocusable(false);
        // Убираем затемняющий фон
        FragmentManager fm = getFragmentManager();
        PermissionFragment permFrag = (PermissionFragment) getFragmentManager()
                .findFragmentByTag("perm");
        // The fragment is absent when the permissions were already granted at startup, hence the
        // null check.
        if (permFrag != null) fm.beginTransaction().remove(permFrag).commit();

        // Проверяем количество запусков программы между запросами оценить приложение
        rateCounter = tinyDB.getInt("rateDialog", 1);
        rateCounter++;
        tinyDB.putInt("rateDialog", rateCounter);
        if (rateCounter == 16) {
            tinyDB.putInt("rateDialog", 0);
            rateDialog().show();
        }

        // Launching a service to update tiles automatically if it's enabled
        if (tinyDB.getBoolean(Config.AUTO_CREATION, false))
            startService(new Intent(ContactListActivity.this, ServiceObserveContacts.class));

        // allContacts and the adapter's list come from two separate queries. Because of that,
        // setList, which clears the adapter's list before refilling it, never empties the list
        // that search filters over.
        allContacts = getContactsList();
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Positions in checkedItems refer to the list being replaced, so the selection is
                // dropped before filtering. The match is a case-insensitive substring test on
                // contactName; for example, the query "an" matches a name containing "AN" or "an".
                manageCheckedItems(-1); // Убираем все отметки
                searchResults.clear();
                for (ContactInfo contact : allContacts) {
                    if (contact.contactName.toLowerCase().contains(newText.toLowerCase())) {
                        searchResults.add(contact);
                    }
                }
                // setList copies searchResults into the adapter's own list. Clearing searchResults
                // on the next keystroke therefore does not change what is shown until the list is
                // refilled.
                adapter.setList(searchResults);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                manageCheckedItems(-1);
                // Restores the unfiltered contacts by copying allContacts into the adapter's list.
                adapter.setList(allContacts);
                searchView.setVisibility(View.GONE);
                return false;
            }
        });


        // Initialize an ArrayAdapter
        adapter = new ContactsListAdapter(ContactListActivity.this, getContactsList());
        contactsListView.setAdapter(adapter);

    }
    // Показать диалог запроса разрешений
    public void showPermissionDialog(String permissions[], int REQUEST_CODE){
        // Runtime permission requests exist only from API 23, so on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    private BroadcastReceiver contactsProcessedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-queries the contacts, then picks the fresh entries whose display names equal
            // those last placed in selectedContacts. updateList swaps these into the adapter by
            // contactID. A name shared by two contacts adds both of them, and names that no longer
            // exist add nothing.
            allContacts = getContactsList();
            ArrayList<ContactInfo> newList = new ArrayList<>(); // Новый список для апдейта
            for (ContactInfo oldCI : selectedContacts) {
                for (int i=0; i<allContacts.size(); i++) {
                    if (oldCI.contactName.equals(allContacts.get(i).contactName)) newList.add(allContacts.get(i));
                }
            }
            adapter.updateList(newList);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Register Contacts Updated receiver
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(contactsProcessedReceiver, new IntentFilter("CONTACTS_UPDATED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Убираем слушатель
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsProcessedReceiver);

    }

    // Добавляем к списку отмеченных View выбранное нажатием или убираем, если уже выбрано
    private void manageCheckedItems(int itemNumber) {
        // Если пользователь нажал "Выбрать все" - выбираем все
        int adapterCount = adapter.getCount();
        switch (itemNumber) {
            case -2: // выбираем все элементы
                for (int i = 0; i < adapterCount; i++) {
                    if (!checkedItems.contains(i)) checkedItems.add(i);
                }
                break;
            case -1: // выбираем 0 элементов
                checkedItems.clear();
                break;
            default:
                // если элемента index есть в checkedItems
                if (checkedItems.contains(itemNumber)) {
                    // The cast forces remove(Object), which removes the value. remove(int) would
                    // remove by index instead: with [3, 5], toggling 5 would target index 5 and
                    // throw.
                    checkedItems.remove((Integer) itemNumber); // убираем отметку
                } else {
                    checkedItems.add(itemNumber); // добавляем отметку
                }
                break;
        }

        boolean isEmpty = checkedItems.isEmpty();
        // Select-all stays offered while any row is unchecked: with 10 rows and 9 checked it
        // shows, and with all 10 checked it hides. The selection group is visible whenever at
        // least one row is checked.
        boolean showSelectAll = checkedItems.size() < adapterCount;

        menuSelectAll.setVisible(showSelectAll);
        optionsMenu.setGroupVisible(R.id.selection_group, !isEmpty);

        // getView reads checkedItems for every row, so this redraw is what updates the checkmarks.
        adapter.notifyDataSetChanged(); // Обновляем список, чтобы проапдейтить чекбоксы

        // Если отмеченных View 0 – то возвращаем заголовок к изначальному
        String headerText = isEmpty ? getResources().getString(R.string.app_name) : Integer.toString(checkedItems.size());
        toolbar.setTitle(headerText);
        toolbar.setNavigationIcon(isEmpty ? null : getDrawable(R.drawable.vector_check));
    }

    //Start activity to edit tiles
    private void showCustomizeActivity() {

        // Подготавливаем данные для отправки
        selectedContacts.clear();
        // Maps checked positions to contacts in the adapter's current list, in the order they were
        // checked. The positions must still match that list.
        for (int i : checkedItems) {
            ContactInfo contactEditItem = adapter.getItem(i);
            selectedContacts.add(contactEditItem);
        }
        Intent intent = new Intent(ContactListActivity.this, CustomizeTilesActivity.class);
        intent.putParcelableArrayListExtra(Config.CONTACTS_TO_EDIT, selectedContacts);
        startActivity(intent);
        // The selection is cleared once the editor starts, so returning to this screen shows
        // nothing selected.
        manageCheckedItems(-1);

    }

    // Получение списка контактов
    private ArrayList<ContactInfo> getContactsList() {
        // When pref_force is false, only rows whose IN_VISIBLE_GROUP equals 1 are selected.
        boolean forceGet = TinyDB.getInstance(ContactListActivity.this).getBoolean("pref_force", false);
        ContentResolver cr = getContentResolver();
        // The sort order is display name ascending, using the device locale's collation rules.
        String displayName = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.NAME_RAW_CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.PHOTO_URI,
        };
        String selection = forceGet ? "" : ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '" + ("1") + "'";
        Cursor contactCursor = cr.query(uri, projection, selection, null, displayName);

        ArrayList<ContactInfo> contactsList = new ArrayList<>();
        // Places the cursor before the first row, so the while loop visits every row from the
        // start.
        contactCursor.moveToPosition(-1);
        while (contactCursor.moveToNext()) {
            // The stored contactID is NAME_RAW_CONTACT_ID, the raw contact that supplies the
            // display name, not the aggregate _ID. updateList matches rows by this value.
            int contactID = contactCursor.getInt(contactCursor.getColumnIndexOrThrow(
                    ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
            String nameContact = contactCursor.getString(contactCursor.getColumnIndexOrThrow(
                    ContactsContract.Contacts.DISPLAY_NAME));
            // Both photo URIs are null for a contact without a photo. getView and saveTiles branch
            // on that.
            String photoThumbURI = contactCursor.getString(contactCursor.getColumnIndexOrThrow(
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            String photoFullURI = contactCursor.getString(contactCursor.getColumnIndexOrThrow(
                    ContactsContract.Contacts.PHOTO_URI));
            contactsList.add(new ContactInfo(contactID, nameContact, photoThumbURI, photoFullURI));
        }
        contactCursor.close();
        return contactsList;
    }

    // Adapter class to render each row in the ListView
    public class ContactsListAdapter extends ArrayAdapter<ContactInfo> {

        /**
         * This is the same list object handed to ArrayAdapter, so setList and updateList edit the
         * adapter's data in place before calling notifyDataSetChanged.
         */
        ArrayList<ContactInfo> contacts;
        /**
         * The background shown behind the placeholder avatars when a contact has no thumbnail.
         */
        private int bgColor;

        public ContactsListAdapter(Context context, ArrayList<ContactInfo> objects) {
            super(context, R.layout.item_list_contacts, objects);
            contacts = objects;
            bgColor = ContextCompat.getColor(context, R.color.color_empty_bg); // цвет фона
        }

        // Контейнер для хранения данных
        private class ViewHolder {
            ImageView check;
            CheckedTextView displayName;
            ImageView circleAvatar;
            ImageView squareAvatar;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            ViewHolder viewHolder;
            View rowView = convertView;
            final ContactInfo ci = getItem(position);
            boolean isChecked = checkedItems.contains(position); // true if this View is checked

            // Recycled rows reuse the holder stored in their tag. Only newly inflated rows look up
            // their views and install the outline providers.
            if (convertView == null) {
                // Создаем объект, который хранит в себе вью элементы для каждой строки
                viewHolder = new ViewHolder();

                // Если вью элемента не пришел в качестве аргумента, то его нужно инстанциировать
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_contacts, parent, false);

                // Заполняем ранее созданное хранилище
                viewHolder.check = (ImageView) rowView.findViewById(R.id.ilc_check);
                viewHolder.displayName = (CheckedTextView) rowView.findViewById(R.id.ilc_checked_text);
                viewHolder.circleAvatar = (ImageView) rowView.findViewById(R.id.ilc_avatar_circle);
                // Outline provider for rounded avatars
                viewHolder.circleAvatar.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Clips the view to a circle whose size is icl_avatar_size in pixels,
                        // whatever the view's actual bounds are.
                        int size = getResources().getDimensionPixelSize(R.dimen.icl_avatar_size);
                        outline.setOval(0, 0, size, size);
                    }
                });
                viewHolder.circleAvatar.setClipToOutline(true);
                viewHolder.squareAvatar = (ImageView) rowView.findViewById(R.id.ilc_avatar_rect);
                viewHolder.squareAvatar.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int size = getResources().getDimensionPixelSize(R.dimen.icl_avatar_size);
                        // Clips to a rounded square of the same size, with a 15 px corner radius.
                        outline.setRoundRect(0, 0, size, size, 15f);
                    }
                });
                viewHolder.squareAvatar.setClipToOutline(true);
                // И сохраняем все это в тэге у конвертВью для того, чтобы потом можно было обратиться.
                rowView.setTag(viewHolder);
            } else {
                // Если вью объект пришел в аргументах, то мы просто получаем его из тэга и используем
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Заполняем вью данными
            viewHolder.displayName.setText(ci.contactName);
            // The text's checked state and the check icon both mirror isChecked.
            viewHolder.displayName.setChecked(isChecked);
            viewHolder.check.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            // Заполняем аватар, если он есть...
            // The tag names the row's contact, so a photo that loads after the row was reused is
            // dropped.
            viewHolder.circleAvatar.setTag(ci);

            if (ci.photoThumbURI != null) {
                // The photo is read on a worker thread and only the bitmap is applied on the UI
                // thread, since views may only be touched there. Until then the row shows no image.
                viewHolder.circleAvatar.setImageDrawable(null);
                viewHolder.squareAvatar.setImageDrawable(null);
                ViewHolder finalViewHolder = viewHolder;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap contactPhoto = getContactPhoto.getPhotoFromURI(ci.photoThumbURI, 40);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalViewHolder.circleAvatar.getTag() != ci) return;
                                finalViewHolder.circleAvatar.setImageBitmap(contactPhoto);
                                finalViewHolder.squareAvatar.setImageBitmap(contactPhoto);
                            }
                        });
                    }
                });
                thread.start();
            } else {
                // Rows without a thumbnail get placeholder drawables on both avatar views at once,
                // with no background thread.
                viewHolder.circleAvatar.setBackgroundColor(bgColor);
                viewHolder.circleAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_empty_av_circle));
                viewHolder.squareAvatar.setBackgroundColor(bgColor);
                viewHolder.squareAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_empty_av_rectangle));
            }

            return rowView;
        }

        // Функция для замены списка
        public void setList(ArrayList<ContactInfo> list) {
            // Replaces the contents in place. Callers pass lists separate from contacts
            // (allContacts or searchResults), because clearing first would empty the source if it
            // were the same list.
            contacts.clear();
            contacts.addAll(list);
            notifyDataSetChanged();
        }

        // Функция для обновления списка
        public void updateList(ArrayList<ContactInfo> list) {
            // Replaces each row whose contactID equals a new entry's, keeping the positions and
            // the list length, so checkedItems stays valid. New entries with no matching row are
            // ignored.
            for (ContactInfo contactInfo : list) { // Из нового списка
                for (int i=0; i<contacts.size(); i++) { // в старом списке пробегаемся
                    if (contactInfo.contactID == contacts.get(i).contactID) // если находим элемент
                        contacts.set(i, contactInfo); // то заменяем
                }
            }

            notifyDataSetChanged();
        }
    }

    // Remove selected tiles
    public void removeTiles() {
        selectedContacts.clear();
        // Uses the same position-to-contact mapping as showCustomizeActivity, then sends the
        // contacts under the "contactsList" extra.
        for (int i : checkedItems) {
            ContactInfo contactInfo = adapter.getItem(i);
            selectedContacts.add(contactInfo);
        }

        Intent intent = new Intent(this, ServiceRemoveTiles.class);
        intent.putParcelableArrayListExtra("contactsList", selectedContacts);
        ServiceRemoveTiles.enqueueWork(this, intent);
        startService(intent);
        manageCheckedItems(-1);

    }

    private void saveTiles() {

        ArrayList<TileExportInfo> exportArray = new ArrayList<>();
        // Only checked contacts with a full-size photo URI are exported. For example, four checked
        // rows of which one has no photo give three entries.
        for (int i=0; i<checkedItems.size(); i++) {
            // Добавляем в список только контакты с фото
            String contactPhotoUri = adapter.getItem(checkedItems.get(i)).photoFullURI;
            if (contactPhotoUri != null) {
                int contactId = adapter.getItem(checkedItems.get(i)).contactID;
                String contactName = adapter.getItem(checkedItems.get(i)).contactName;
                TileExportInfo tile = new TileExportInfo(contactId, contactPhotoUri, contactName);
                exportArray.add(tile);
            }
        }

        // Регистрируем приёмник поступающих сообщений о сохранении файлов
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(tilesSavedReceiver, new IntentFilter("TILES_SAVED"));

        Intent intent = new Intent(this, ServiceSaveTiles.class);
        intent.putParcelableArrayListExtra("tilesList", exportArray);
        startService(intent);

    }

    private BroadcastReceiver tilesSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0. The count chooses the plural form and also fills in the
            // number.
            int exportedSize = intent.getIntExtra("EXP_SIZE", 0); // передаём число сохранённых аватаров
            String avatars = getResources().getQuantityString(R.plurals.numberOfAvatars, exportedSize, exportedSize);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // The message appends "d" to the lowercased save string.
            Toast.makeText(context, avatars + " " + getString(R.string.save).toLowerCase() + "d", Toast.LENGTH_SHORT).show();
        }
    };

    private AlertDialog rateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ContactListActivity.this);
        dialog.setMessage(R.string.rate_message);
        dialog.setTitle(R.string.rate_title);
        // The back key can also dismiss the dialog, which leaves the counter at 0 just as "Not
        // now" does.
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.rate_yes,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // -9999 means the counter needs 10015 more launches to climb back to 16, which
                    // in practice stops the prompt.
                    tinyDB.putInt("rateDialog", -9999);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
        });
        // "Not now" leaves the counter at the 0 stored before the dialog was shown, so the prompt
        // comes back 16 launches later.
        dialog.setNegativeButton(R.string.rate_not_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
        });
        dialog.setNeutralButton(R.string.rate_never,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        tinyDB.putInt("rateDialog", -9999);
                    }
        });
        return dialog.create();
    }

    // API O. Create a NotificationChannel - for API26
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = getString(R.string.notification_channel_name);
        String description = getString(R.string.notification_channel_descr);
        // Creates a low-importance channel. Running this on every onCreate does no harm, because
        // creating a channel with an existing id only updates its name and description.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(Config.NOTIFICATION_CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mNotificationManager.createNotificationChannel(mChannel);
    }

}
