package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

/**
 * Список строк отчета
 */
public final class ReportList extends List implements CommandListener {
	// Команды
	private static Command backCommand = new Command( "Назад", Command.BACK, 5 );

	// Итоги по строкам
	public Hashtable totals = new Hashtable();

	// Уровень вложенности списка (0 - верхний уровень)
	private int level;

	// IDы строк
	private Vector keys = new Vector();


    /**
     * Конструктор, создает список
     */
	public ReportList() {
		super( "Отчет", Choice.IMPLICIT );

		this.addCommand( backCommand );

		this.setCommandListener( this );
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction( Command command, Displayable displayable ) {
		try {
			if( displayable == this ) {		
				if( command == backCommand ) {
					// Если верхний уровень - возвращаемся в меню отчетов,
					// иначе на уровень выше
					if( this.level == 0 ) {
						DraleTro.showReportsMenu();
					} else {
						// Only two levels exist, so going back from any nested level always
						// reloads the top level.
						this.loadLevel( 0 );
					}
				} else if( command == List.SELECT_COMMAND ) {
					// Если верхний уровень, и строка - группа - идем в неё
					if( this.level == 0 ) {
						// keys lines up with the rows, so the selected index is also the index
						// into keys. Row 0 at the top level is the total, with key 0, so it never
						// opens a level.
						int newLevel = ((Integer)this.keys.elementAt( this.getSelectedIndex() )).intValue();
						if( newLevel > 0 ) {
							this.loadLevel( newLevel );
						}
					}
				}
			}
		} catch( Throwable e ) {
			DraleTro.errorHandler.showError( this, e );
		}
	}
		
	/**
	 * Выводит список указанного уровня
	 * @param level - уровень для вывода
	 * @throws Throwable
	 */
	public final void loadLevel( int level ) throws Throwable {
		// The rows and keys are cleared together so that row i and keys entry i stay paired.
		this.deleteAll();
		this.keys.removeAllElements();

		this.level = level;
		RecordTable incomeRecords = DraleTro.incomeRecords;

		// Строка ИТОГО
		if( level == 0 ) {
			// Key 0 in totals holds the grand total. A missing total is shown as 0.
			Double total = (Double)this.totals.get( new Integer( 0 ) );
			if( total == null ) total = new Double( 0 );

			this.append( formatLine( "Итого: ", total ), null );

			this.keys.addElement( new Integer( 0 ) );
		}

		// Вывод остальных строк
		if( incomeRecords.moveToFirst() ) {
			do {
				// Column 1 holds the parent id, column 0 the row's own id and column 2 its name. A
				// row's id becomes the level that lists its children.
				if( incomeRecords.getInt( 1 ) == level ) {
					Double total = (Double)this.totals.get( new Integer( incomeRecords.getInt( 0 ) ) );
					if( total == null ) total = new Double( 0 );

					this.append( formatLine( incomeRecords.getString( 2 ), total ), null );

					this.keys.addElement( new Integer( incomeRecords.getInt( 0 ) ) );		
				}
			} while( incomeRecords.moveNext() );
		}
	}
	
	/**
	 * Добавляет сумму к строке отчета
	 * @param id - id строки добавления
	 * @param amount - добавляемая сумма
	 * @param hierarchy - таблица статей
	 * @throws Throwable
	 */
	public final void addAmount( Integer id, double amount, Hashtable hierarchy ) throws Throwable {
		// Добавление к самой строке
		Double st = (Double)this.totals.get( id );
		// The amount is added three times: to the item itself, to its group and to the grand total
		// under key 0.
		if( st == null ) {
			this.totals.put( id, new Double( amount ) );
		} else {
			this.totals.put( id, new Double( st.doubleValue() + amount ) );
		}

		//  Добавление к группе строки, если таковая имеется
		Integer groupId = (Integer)hierarchy.get( id );
		// An id with no entry in hierarchy throws, after its own total has already been increased.
		if( groupId == null ) {
			throw new Throwable( "Не найдена группа для элемента" );
		} else {
			Double gt = (Double)this.totals.get( groupId );
			if( gt == null ) {
				this.totals.put( groupId, new Double( amount ) );
			} else {
				this.totals.put( groupId, new Double( gt.doubleValue() + amount ) );
			}
		}

		// Добавление к итоговой строке
		Integer zeroId = new Integer( 0 );
		Double totalTotal = (Double)this.totals.get( zeroId );
		if( totalTotal == null ) {
			this.totals.put( zeroId, new Double( amount ) );
		} else {
			this.totals.put( zeroId, new Double( totalTotal.doubleValue() + amount ) );
		}
	}

	/**
	 * Форматирует название строки результата
	 * @param name - название статьи
	 * @param total - сумма по статье
	 * @return - отфоматированная строка
	 */
	private static String formatLine( String name, Double total ) {
		// Names shorter than 10 characters are kept whole. Longer names are cut to 9, so a
		// 10-character name loses its last character.
		return name.substring( 0, name.length() < 10 ? name.length() : 9 ) + " " + MoneyFormat.formatAmount( total );
	}

}
