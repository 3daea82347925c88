package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

/**
 * Cписок по статьям доходов
 */
public final class IncomeList extends List implements CommandListener {
	// Команды
	private static Command backCommand = new Command( "Назад", Command.BACK, 1 );
	private static Command editCommand = new Command( "Редактировать", Command.ITEM, 2 );
	private static Command deleteCommand = new Command( "Удалить", Command.ITEM, 3 );

	// БД и поле для редактирования наименования
	private RecordTable db = null;
	private GroupNameBox nameBox = null;

	// Строки: IDs и названия пунктов списка
	private Vector groupIds = null;
	private Vector itemLabels = null;

	private AmountForm amountForm = null;
	private ConfirmDialog confirmDialog = null;

	/**
	 * The same id is passed for every delete confirmation from this list.
	 */
	private static int confirmId = 1;	
	
	// Добавляется ли новая запись (иначе редактируется выбранная)
	private boolean adding;

	// ID выбранной группы
	public int groupId = 0;


    /**
     * Конструктор, создает список, загружает туда данные и добавляет команды
     */
	public IncomeList( RecordTable incomeRecords ) {
		super( "Доходы", Choice.IMPLICIT );

		this.db = incomeRecords;

		this.groupIds = new Vector();
		this.itemLabels = new Vector();

		this.addCommand( backCommand );
		this.addCommand( editCommand );
		this.addCommand( deleteCommand );

		this.setCommandListener( this );
		
		this.amountForm = new AmountForm();
	};
	
	/**
	 * Возвращает id выбранного элемента по текущему индексу выделения
	 * @return id выбранного индекса
	 */
	private int selectedId() {
		// Row 0 is the "Add..." row, so list index minus 1 gives the position in groupIds. Call
		// this only when the selected index is greater than 0.
		int index = this.getSelectedIndex() - 1;
		Integer id = (Integer)groupIds.elementAt( index );
		return id.intValue();
	}

	/**
	 * Загружает в список значения отдной группы дохода
	 * @param newGroupId - выбранная группа
	 */
	public final void loadItems( int newGroupId ) {
		// Запоминаем группу
		this.groupId = newGroupId;

		// Чистим список
		this.deleteAll();
		groupIds.removeAllElements();
		itemLabels.removeAllElements();

		// Пункт добавить
		if( newGroupId == 0 ) {
			this.append( "Добавить группу...", null );
		} else {
			this.append( "Добавить элемент...", null );
		}
		
		// Загрузка шняги
		try {
			if( this.db.moveToFirst() )	{
				do { 
					// Column 1 is the parent id, and 0 marks a top-level group. Column 0 is the
					// row id and column 2 is the name.
					if( this.db.getInt( 1 ) == newGroupId ) { 
						itemLabels.addElement( this.db.getString( 2 ) );
						groupIds.addElement( new Integer( this.db.getInt( 0 ) ) );
					} 
				} while( this.db.moveNext() );
			}

			// Labels and ids are passed together so that the sort keeps each id beside its label.
			DraleTro.sortByName( itemLabels, groupIds );

			// Загрузка остальных строк
			for( int i = 0; i < itemLabels.size(); i++ ) {
				this.append( (String)itemLabels.elementAt( i ), null );
			}
		} catch( Throwable e ) {
			DraleTro.errorHandler.showError( this, e );
		}
	}

	/**
	 * Открывает TextBox, заполняет его нужными данными(или не заполняет,
	 * а только очищает и переходит на этот экран 
	 * @param adding - true - добавление новой записи, false - редактирование выбранной
	 */
	private void openNameBox( boolean adding ) {
		// Here true means a new record with an empty name. false pre-fills the box with the
		// selected row's text.
		this.adding = adding;
		
		if( this.nameBox == null ) {
			this.nameBox = new GroupNameBox( "Наименование", this );
		}
		
		if( adding ) {
			this.nameBox.setString( "" );
		} else {
			this.nameBox.setString( this.getString( this.getSelectedIndex() ) );
		}
		DraleTro.display.setCurrent( this.nameBox );		
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction( Command c, Displayable s ) {
		if( s == this ) {
			// Назад
			if( c == backCommand ) {
				// Only two levels exist: going back from a group returns to the group list, and
				// going back from the group list leaves the screen.
				if( this.groupId > 0 ) {
					this.loadItems( 0 );
				} else {
					DraleTro.display.setCurrent( DraleTro.mainMenu );
				}
			} // backCommand
			
			// Выбор
			if( c == List.SELECT_COMMAND ) {
				switch( this.getSelectedIndex() ) {
					// Добавить
					case 0:
						this.openNameBox( true );
						break;
	
					// Любая другая строка
					default:
						// At the top level a row opens its group. Inside a group a row opens
						// amount entry for that item's id.
						if( this.groupId == 0 ) {  // Выбор группы
							this.loadItems( this.selectedId() );
						} else {  // Выбор статьи
							int id = this.selectedId();
							this.amountForm.sourceId = id;
							DraleTro.display.setCurrent( this.amountForm );
						}
						
						break;
				} // switch
			} // SELECT_COMMAND
			
			// Редактировать
			if( c == editCommand ) {
				// Row 0 is "Add...", which cannot be edited or deleted.
				if( this.getSelectedIndex() > 0 ) {
					this.openNameBox( false );
				}
			} // editCommand
			
			// Удалить
			if( c == deleteCommand ) {
				if( this.getSelectedIndex() > 0 ) {
					if( this.confirmDialog == null ) {
						this.confirmDialog = new ConfirmDialog();
					}
					this.confirmDialog.showConfirm( this, this, "Вы уверены, что хотите удалить?", confirmId );
				}
			} // deleteCommand
		} // IncomeList

		// TextBox
		else if( s == this.nameBox ) {
			if( c == GroupNameBox.okCommand ) {
				DraleTro.display.setCurrent( this );
				
				try {
					if( adding ) {
						this.db.addRow();
					} else {
						// The list selection is unchanged while the name box is showing, so
						// selectedId still names the row being edited.
						this.db.containsKey( this.selectedId() );
						this.db.beginEdit();
					}
					this.db.setString( 2, this.nameBox.getString() );
					// The parent is always the current group, so rows added at the top level
					// become groups with parent 0.
					this.db.setInt( 1, this.groupId );
					this.db.commitEdit();
					// Reloading shows the new name in its sorted position.
					this.loadItems( this.groupId );
				} catch( Throwable e ) {
					DraleTro.errorHandler.showError( this, e );
				}
			} else {
  			    DraleTro.display.setCurrent( this );			
			}
		} // nameBox

		// Диалог подтверждения
		if( s == this.confirmDialog ) {
			if( c == ConfirmDialog.yesCommand ) {
				try {
					// A row is deleted only when the returned text is empty. Otherwise the text is
					// shown and the row is kept.
					String errorMessage = DraleTro.getIncomeDeleteError( this, this.selectedId() );
					if( errorMessage.length() == 0 ) {  // Нет ошибок - удаление
						this.db.deleteRow( this.selectedId() );
						this.loadItems( this.groupId );
						DraleTro.display.setCurrent( this );
					} else {  // Есть ошибки - сообщение
						DraleTro.messageAlert.showMessage( this, errorMessage );
					}
				} catch( Throwable t ) {
					DraleTro.errorHandler.showError( this, t );
				}
			} else {
				DraleTro.display.setCurrent( this );
			}
		}
	}
}
